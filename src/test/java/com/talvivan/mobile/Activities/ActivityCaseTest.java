/*
 * Tests the case screen: a case saved for the first route customer gets a Case-<caseCode>.xml
 * file, can be reopened by its caseCode extra and deleted, and lists photo attachments.
 * openNewCase and saveNewCase reach the screen through the route just as a user would, and press
 * and listed read the outcome back from dialogs and the lvActivities list. The photo test feeds
 * the camera result back with Robolectric and checks both the list row and the file on disk.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ActivityCaseTest extends AppTest {

    /** Logs in, taps the first route customer and picks the chooser entry, as the route does. */
    private ActivityCase openNewCase() throws Exception {
        Activity route = Robolectric.buildActivity(ActivityRoute.class, loginAsDemo()).setup().get();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        shadowOf(latestAlert()).clickOnItem(0);
        // Answers two successive alert lists with their first items, the same choice the
        // activity-record test makes.
        shadowOf(latestAlert()).clickOnItem(0);
        return Robolectric.buildActivity(ActivityCase.class, shadowOf(route).getNextStartedActivity()).setup().get();
    }

    private static void press(AlertDialog _dialog, int _button) {
        _dialog.getButton(_button).performClick();
        // Runs idle after the click so the dialog's action has finished before the caller asserts.
        idle();
    }

    private static int listed(Activity _screen) {
        // Assumes the list already has an adapter, and holds for a saved case.
        return ((ListView) _screen.findViewById(R.id.lvActivities)).getAdapter().getCount();
    }

    private static File caseFile(ActivityCase _screen) {
        // The case file path is built only from caseCode, so a case whose code changed would no
        // longer be found here.
        return new File(MyApp.pathOfToCore, "Case-" + _screen.myCase.caseCode + ".xml");
    }

    private ActivityCase saveNewCase() throws Exception {
        ActivityCase screen = openNewCase();
        ((Spinner) screen.findViewById(R.id.spStatus)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etCaseTitle)).setText("Leaking can");
        ((EditText) screen.findViewById(R.id.etCaseDetail)).setText("One can of P002 leaks.");
        screen.btnSaveClick(null);
        assertEquals(screen.getString(R.string.case_was_saved), alertMessage());
        return screen;
    }

    @Test
    public void caseIsSavedReopenedByItsCodeAndDeleted() throws Exception {
        ActivityCase saved = saveNewCase();
        assertTrue(caseFile(saved).exists());

        // Copies the original intent and adds caseCode, which makes the new screen load the saved
        // case.
        Intent reopen = new Intent(saved.getIntent()).putExtra("caseCode", saved.myCase.caseCode);
        ActivityCase screen = Robolectric.buildActivity(ActivityCase.class, reopen).setup().get();
        assertEquals("Leaking can", ((EditText) screen.findViewById(R.id.etCaseTitle)).getText().toString());
        assertEquals("One can of P002 leaks.", ((EditText) screen.findViewById(R.id.etCaseDetail)).getText().toString());
        // Reads the status key through lstStatuses at the spinner's position, so the test checks
        // the stored key rather than the visible label.
        assertEquals("REQUEST", screen.lstStatuses.get(((Spinner) screen.findViewById(R.id.spStatus)).getSelectedItemPosition()).key);

        screen.btnDeleteClick(null);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(caseFile(screen).exists());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraPhotoIsListedUnderTheCaseAndLongPressDeletesIt() throws Exception {
        ActivityCase screen = saveNewCase();
        assertEquals(0, listed(screen));

        // The gallery offers the user's photos on shared storage.
        screen.btnAddAttachmentClick(null);
        // The negative answer to the attachment question opens the gallery on MediaStore's
        // external image collection.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(screen).getNextStartedActivityForResult().intent.getData());

        screen.btnAddAttachmentClick(null);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera receives a content Uri as its output target.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // The camera writes its picture to the shared file and returns RESULT_OK.
        File photo = new File(MyApp.pathOfAttachments, output.getLastPathSegment());
        try (OutputStream os = new FileOutputStream(photo)) {
            // Writes a real 4x4 JPEG at quality 90, so the file holds a decodable picture.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Null result data is enough, since the picture is already in the agreed file.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.saved_attachment), alertMessage());
        assertEquals(1, listed(screen));

        ListView list = screen.findViewById(R.id.lvActivities);
        // Calls the long-click listener directly for row 0 with a null view, and the positive
        // answer then removes both the row and the photo file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, listed(screen));
        assertFalse(photo.exists());
    }
}
