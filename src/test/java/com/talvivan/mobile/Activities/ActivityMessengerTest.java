/*
 * Tests the Firebase-backed messenger under the "DEMO" company node by switching the stored user
 * name between users on one device. Opening the messenger as a user creates that user's node,
 * which is how later users see them in the user list. Conversations live at CONVERSATIONS plus a
 * key such as "demo_veli". The tests cover unread counts and read status, user ordering, listener
 * removal on destroy, filling the list after a login started by the messenger, and photo
 * attachments from camera or gallery sent through the test storage server. The last test covers
 * binding photo and text rows in the conversation view holder.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Firebase.FirebaseBackgroundService;
import com.jalvibex.core.Models.MessengerConversationModel;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.ViewHolders.ViewHolderMessengerConversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

public class ActivityMessengerTest extends AppTest {

    /**
     * Messages are stored under this path plus the conversation key, each as a map of fields such
     * as "message", "status" and "userID".
     */
    private static final String CONVERSATIONS = "DEMO/messenger/conversations/";

    @Test
    public void messageRaisesUnreadCountAndIsReadWhenOpened() {
        // veli must exist before demo opens, so that position 0 of demo's user list is veli.
        openAs("veli");
        ActivityMessenger demo = openAs("demo");
        openConversationAt(demo, 0);
        ((EditText) demo.findViewById(R.id.etMessage)).setText("hello");
        demo.btnSendMessageClick(null);
        idle();

        useAs("veli");
        // The background service must run as veli for the unread count in MyAppCore to be updated.
        Robolectric.setupService(FirebaseBackgroundService.class);
        ActivityMessenger veli = openAs("veli");
        idle();
        assertEquals(1, MyAppCore.getUnreadMessageCount());
        View demoRow = row(veli, R.id.user_list, 0);
        assertEquals("1", text(demoRow, R.id.tvMessengerUnreadCount));

        openConversationAt(veli, 0);
        assertEquals("hello", text(row(veli, R.id.conversation_list, 0), R.id.tv_message));
        idle();
        // Reading the conversation clears the unread count and sets the stored message's status to
        // "1".
        assertEquals(0, MyAppCore.getUnreadMessageCount());
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) readFirebase(CONVERSATIONS + "demo_veli").getValue()).values().iterator().next();
        assertEquals("1", message.get("status"));
        assertEquals("demo", message.get("userID"));
    }

    @Test
    public void usersAreSortedByUnreadCountThenLastContact() {
        // Unread count ranks first: zeki, with 2 unread, leads. Among users with none, ayse's
        // later last-contact time (5000) puts her ahead of ali, who has no record.
        FirebaseDatabase.getInstance().getReference("DEMO/messenger/unreadCounts/demo/zeki").setValue(2);
        FirebaseDatabase.getInstance().getReference("DEMO/messenger/lastCommunicationTimes/demo/ayse").setValue(5000L);
        openAs("ali");
        openAs("ayse");
        openAs("zeki");
        ActivityMessenger demo = openAs("demo");
        assertEquals("zeki", text(row(demo, R.id.user_list, 0), R.id.tvMessengerUserName));
        assertEquals("ayse", text(row(demo, R.id.user_list, 1), R.id.tvMessengerUserName));
        assertEquals("ali", text(row(demo, R.id.user_list, 2), R.id.tvMessengerUserName));
        // A user with no unread messages has the badge hidden, not showing "0".
        assertEquals(View.GONE, row(demo, R.id.user_list, 2).findViewById(R.id.tvMessengerUnreadCount).getVisibility());
    }

    @Test
    public void closedMessengerNoLongerFollowsTheUsersOrTheConversation() {
        openAs("veli");
        useAs("demo");
        ActivityController<ActivityMessenger> controller = Robolectric.buildActivity(ActivityMessenger.class).setup();
        idle();
        openConversationAt(controller.get(), 0);
        // The conversation list is kept before destroy, so its adapter can be checked after the
        // screen is gone.
        RecyclerView conversation = controller.get().findViewById(R.id.conversation_list);
        controller.pause().stop().destroy();
        // A new user and a new message are written after destroy. The user list stays at 1 and the
        // conversation stays empty only if both listeners were removed.
        FirebaseDatabase.getInstance().getReference("DEMO/messenger/users/zeki/userName").setValue("zeki");
        FirebaseDatabase.getInstance().getReference(CONVERSATIONS + "demo_veli/m1/message").setValue("hello");
        idle();
        assertEquals(1, controller.get().userList.size());
        assertEquals(0, conversation.getAdapter().getItemCount());
    }

    @Test
    public void listFillsAfterTheLoginItStarted() throws Exception {
        FirebaseDatabase.getInstance().getReference("DEMO/messenger/users/veli/userName").setValue("veli");
        MyAppCore.putBoolean("isExistUsersLoginValues", false);
        MyAppCore.commit();
        ActivityMessenger messenger = Robolectric.buildActivity(ActivityMessenger.class).setup().get();
        // With no stored login, the messenger starts ActivityLogin for a result with request code
        // 10.
        ShadowActivity.IntentForResult started = shadowOf(messenger).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());

        // Also dropped from the plain started list, so that loginAsDemo waits for the login's own
        shadowOf(messenger).getNextStartedActivity();
        loginAsDemo();
        // Even a cancelled result makes the messenger use the login that has since been stored,
        // register "demo", and load the other users.
        shadowOf(messenger).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("demo", readFirebase("DEMO/messenger/users/demo/userName").getValue());
        assertEquals("veli", text(row(messenger, R.id.user_list, 0), R.id.tvMessengerUserName));
    }

    @Test
    public void cameraPhotoIsStoredThroughStorage() throws Exception {
        ActivityMessenger demo = attachmentChosenByDemo(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(demo).getNextStartedActivityForResult();
        // Request code 1 is the camera. The photo comes back as a Bitmap in the "data" extra.
        assertEquals(1, camera.requestCode);

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(demo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The stored message records the type "image/jpeg", a Long send time, and a storage URL
        // under "DEMO/messenger/conversations/demo_zeki/demo-". The URL is fetched to prove the
        // upload holds bytes.
        Map<?, ?> message = photoMessageToZeki();
        assertEquals("image/jpeg", message.get("fileType"));
        assertTrue(message.get("sendDate") instanceof Long);
        String url = (String) message.get("fileURL");
        assertTrue(url, url.startsWith(server.storageUrl() + "DEMO/messenger/conversations/demo_zeki/demo-"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /** A camera that writes the photo to the file it is given may hand back an empty result. */
    @Test
    public void cameraPhotoWrittenToItsFileIsStored() throws Exception {
        ActivityMessenger demo = attachmentChosenByDemo(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(demo).getNextStartedActivityForResult();
        // The camera intent names a file through EXTRA_OUTPUT. A JPEG written there is picked up
        // even though the result intent carries no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(demo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("image/jpeg", photoMessageToZeki().get("fileType"));
    }

    @Test
    public void galleryOffersTheUsersPhotos() {
        ActivityMessenger demo = attachmentChosenByDemo(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult gallery = shadowOf(demo).getNextStartedActivityForResult();
        // Request code 2 is the gallery, pointed at external image storage.
        assertEquals(2, gallery.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
    }

    @Test
    public void failedUploadClosesItsWaitDialog() throws Exception {
        ActivityMessenger demo = attachmentChosenByDemo(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(demo).getNextStartedActivityForResult();
        // A site whose storage answers "not found"
        MyAppCore.putString("siteUrl", server.baseUrl() + "gone/");
        MyAppCore.commit();
        MyApp.checkConfigs();
        shadowOf(demo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The choice, the wait while the photo is sent, then the failure
        waitUntil(() -> ShadowDialog.getShownDialogs().size() > 2);
        // The failure alert names the HTTP status. The wait dialog must no longer be showing
        // afterwards.
        assertTrue(alertMessage(), String.valueOf(alertMessage()).contains("HTTP 404"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** A photo row shows at once and gets its picture when downloaded; a row reused for text drops it. */
    @Test
    public void photoRowDoesNotWaitForItsDownloadAndTextRowDropsThePicture() throws Exception {
        ActivityMessenger demo = openAs("demo");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picture is put on the storage server first, so the row's download finds it.
        HttpURLConnection put = (HttpURLConnection) new URL(server.storageUrl() + "DEMO/zeki.png").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(png.toByteArray());
        assertEquals(200, put.getResponseCode());

        ViewHolderMessengerConversation row = new ViewHolderMessengerConversation(LayoutInflater.from(demo).inflate(R.layout.item_messenger_conversation, null));
        MessengerConversationModel photo = new MessengerConversationModel();
        photo.conversationKey = "demo_zeki";
        photo.userID = "zeki";
        photo.fileType = "image/png";
        photo.fileName = "zeki.png";
        photo.fileURL = server.storageUrl() + "DEMO/zeki.png";
        row.bindToItem(photo);
        ImageView picture = row.itemView.findViewById(R.id.iv_message_image);
        // Binding shows the attach placeholder at once instead of blocking on the download.
        assertTrue(showsPlaceholder(picture));
        // This host cannot decode the file, so the view is left empty when it is set
        waitUntil(() -> !showsPlaceholder(picture));
        assertFalse(showsPlaceholder(picture));
        // The downloaded file is cached under the key, user ID and file name joined by
        // underscores: "demo_zeki" + "zeki" + "zeki.png" gives "demo_zeki_zeki_zeki.png".
        assertTrue(new File(MyAppCore.pathOfMessengerFiles, "demo_zeki_zeki_zeki.png").exists());

        MessengerConversationModel text = new MessengerConversationModel();
        text.userID = "zeki";
        text.message = "hello";
        // Rebinding the same holder to a text message hides the image block and returns the card
        // to wrap_content width.
        row.bindToItem(text);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ll_message_image).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.itemView.findViewById(R.id.cvMessageRow).getLayoutParams().width);
    }

    private static boolean showsPlaceholder(ImageView _picture) {
        // True only while the view shows the attach drawable. An empty view counts as no
        // placeholder.
        return _picture.getDrawable() != null && shadowOf(_picture.getDrawable()).getCreatedFromResId() == R.drawable.attach;
    }

    /**
     * Demo, talking to zeki, taps the attachment button and picks the choice on this button, then
     * goes back to the users: this host's graphics cannot decode a picture file, so no
     * conversation row may be laid out with a photo.
     */
    private static ActivityMessenger attachmentChosenByDemo(int _button) {
        openAs("zeki");
        ActivityMessenger demo = openAs("demo");
        openConversationAt(demo, 0);
        demo.btnSendAttachmentClick(null);
        // The positive button chooses the camera and the negative button the gallery, as the
        // request codes in the tests show.
        latestAlert().getButton(_button).performClick();
        idle();
        demo.onBackPressed();
        ViewFlipper flipper = demo.findViewById(R.id.view_flipper);
        assertEquals(flipper.indexOfChild(demo.findViewById(R.id.llUserPanel)), flipper.getDisplayedChild());
        return demo;
    }

    /** Waits for the photo message of demo's conversation with zeki. */
    private static Map<?, ?> photoMessageToZeki() throws InterruptedException {
        // The upload and the message write run asynchronously, so this waits until the
        // conversation node exists. It then takes its only message.
        waitUntil(() -> readFirebase(CONVERSATIONS + "demo_zeki").getValue() != null);
        return (Map<?, ?>) ((Map<?, ?>) readFirebase(CONVERSATIONS + "demo_zeki").getValue()).values().iterator().next();
    }

    /**
     * Marks a login as stored and switches the user name. checkConfigs makes MyApp use the new
     * user.
     */
    private static void useAs(String _userName) {
        MyAppCore.putBoolean("isExistUsersLoginValues", true);
        MyAppCore.putString("userName", _userName);
        MyAppCore.commit();
        MyApp.checkConfigs();
    }

    /** Opens the messenger as this user, which also creates the user's own node. */
    private static ActivityMessenger openAs(String _userName) {
        useAs(_userName);
        ActivityMessenger messenger = Robolectric.buildActivity(ActivityMessenger.class).setup().get();
        idle();
        return messenger;
    }

    /**
     * Reading row 0 of the conversation list only forces a layout pass, so the opened
     * conversation's rows are bound before the caller reads them.
     */
    private static void openConversationAt(ActivityMessenger _messenger, int _position) {
        row(_messenger, R.id.user_list, _position).performClick();
        idle();
        row(_messenger, R.id.conversation_list, 0);
        idle();
    }

    /** Lays the list out, as a frame would, and returns the row at the position. */
    private static View row(Activity _activity, int _listID, int _position) {
        RecyclerView list = _activity.findViewById(_listID);
        // Measuring at an exact 480×1600 and laying out creates the view holders. A position
        // outside the laid-out range gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(_position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View _row, int _id) {
        return ((TextView) _row.findViewById(_id)).getText().toString();
    }

}
