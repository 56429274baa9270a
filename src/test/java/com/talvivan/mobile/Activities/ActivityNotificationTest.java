/*
 * Drives the notification screen, the background listener and the messenger screen against a
 * database whose paths the tests seed before each screen opens. useAs stores a user name in the
 * app preferences and reloads config, so the screen reads from that user's notifications path and
 * from the shared global path. write seeds a record, idle lets the listeners deliver it, and each
 * test then reads the adapter counts, the stored read and archived flags, and the notifications
 * that were posted. Because unread state is kept per user, switching users inside one test shows
 * what each user sees.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Firebase.FirebaseBackgroundService;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNotificationTest extends AppTest {

    @Test
    public void unreadNotificationsShowUntilRead() {
        useAs("demo");
        // The list should show only unarchived own notifications and global ones, so the archived
        // n0 is left out and the expected count is 2.
        write("DEMO/notifications/demo/n1", "Own", 1000L, false);
        write("DEMO/notifications/demo/n0", "Archived", 500L, true);
        write("DEMO/globalNotifications/g1", "Global", 2000L, null);
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        idle();
        // With the two records above, the count is 2: one own and one global.
        RecyclerView list = screen.findViewById(R.id.notification_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // The newest is at the top of the reversed list; tapping shows and reads it
        View newest = row(list, 1);
        assertEquals("Global", ((TextView) newest.findViewById(R.id.tvNotificationMessage)).getText().toString());
        newest.performClick();
        idle();
        assertEquals("Global", alertMessage());
        // Reading a global record writes a per-user key such as readBy_demo under that record and
        // does not remove it, so other users still see it.
        assertNotNull(readFirebase("DEMO/globalNotifications/g1/readBy_demo").getValue());
        assertEquals(1, list.getAdapter().getItemCount());

        // Passing null is enough because the handler does not use its view argument here; this
        // archives the remaining own notification n1.
        screen.btnMarkAllAsReadClick(null);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(true, readFirebase("DEMO/notifications/demo/n1/archived").getValue());

        // A global notification read by one user is still unread for the others
        useAs("veli");
        ActivityNotification other = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        idle();
        assertEquals(1, ((RecyclerView) other.findViewById(R.id.notification_list)).getAdapter().getItemCount());
    }

    @Test
    public void closedScreenNoLongerFollowsTheNotifications() {
        useAs("demo");
        ActivityController<ActivityNotification> controller = Robolectric.buildActivity(ActivityNotification.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.notification_list);
        // The list reference is taken before destroy so its adapter can still be checked after the
        // screen is gone.
        controller.pause().stop().destroy();
        write("DEMO/notifications/demo/n1", "Own", 1000L, false);
        write("DEMO/globalNotifications/g1", "Global", 2000L, null);
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void newNotificationRaisesBadgeAndItsTapOpensNotificationScreen() {
        useAs("demo");
        Robolectric.setupService(FirebaseBackgroundService.class);
        ActivityMessenger screen = Robolectric.buildActivity(ActivityMessenger.class).setup().get();
        idle();
        write("DEMO/notifications/demo/n1", "Visit the new customer", 1000L, false);
        idle();
        assertEquals(1, MyAppCore.getUnreadNotificationCount());
        // The badge text is the unread count as a string, so one unread record shows "1".
        assertEquals("1", ((TextView) screen.findViewById(R.id.tvNotification)).getText().toString());

        List<Notification> posted = shadowOf(MyAppCore.notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        // The posted notification's pending intent is unwrapped to the exact intent a tap would
        // send.
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ActivityMessenger reopened = Robolectric.buildActivity(ActivityMessenger.class, tapped).setup().get();
        // The messenger screen opened by that intent finishes at once and forwards to the
        // notification screen instead of showing itself.
        assertTrue(reopened.isFinishing());
        assertEquals(ActivityNotification.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Changes the logged-in user: the preferences must be committed before checkConfigs, or it
     * would still read the previous user's name.
     */
    private static void useAs(String _userName) {
        MyAppCore.putBoolean("isExistUsersLoginValues", true);
        MyAppCore.putString("userName", _userName);
        MyAppCore.commit();
        MyApp.checkConfigs();
    }

    /** Own notifications carry "archived"; global ones (archived null) do not. */
    private static void write(String _path, String _message, long _time, Boolean _archived) {
        // Field names must match what the screen reads: message, time and, for own records only,
        // archived.
        Map<String, Object> n = new HashMap<>();
        n.put("message", _message);
        n.put("time", _time);
        if (_archived != null) {
            n.put("archived", _archived);
        }
        // setValue is asynchronous, so callers run idle() before asserting on anything that
        // depends on the write.
        FirebaseDatabase.getInstance().getReference(_path).setValue(n);
    }

    /**
     * Robolectric does not lay out a RecyclerView by itself, so without this measure and layout no
     * view holders exist and the lookup returns null.
     */
    private static View row(RecyclerView _list, int _position) {
        // 480 by 1600 pixels is tall enough for every row these tests create to be bound at once.
        _list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        _list.layout(0, 0, 480, 1600);
        return _list.findViewHolderForAdapterPosition(_position).itemView;
    }

}
