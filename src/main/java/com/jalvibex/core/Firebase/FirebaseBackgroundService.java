/*
 * Runs as an Android service that holds three Realtime Database listeners from onCreate to
 * onDestroy. Two UnreadNotificationsListener instances follow the user's non-archived
 * notifications and the global notifications that lack the user's read flag. A third listener sums
 * the per-sender unread message counts. All of them push totals into MyAppCore, and the
 * notification listeners also raise a system notification for each key that appears after their
 * first snapshot. The static runningService lets the nested ForegroundEnablingService move this
 * instance into the foreground with a notification built by buildForegroundNotification.
 */
package com.jalvibex.core.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.NotificationModel;
import com.jalvibex.core.UICore.MyNotification;
import com.talvivan.mobile.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's background service. While it runs it follows the current user's unread
 * notifications (own ones not archived, global ones without "readBy_<userName>") and unread
 * message counts, keeps MyAppCore's counters up to date and shows a system notification for each
 * notification that arrives after the first read.
 */
public class FirebaseBackgroundService extends Service {

    protected CoreLibrary cl = new CoreLibrary();

    /**
     * Both services use the same id, so the helper's foreground notification and the running
     * service's notification are one and the same.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1001;
    private static final String FOREGROUND_CHANNEL_ID = "backgroundService";

    /**
     * The running service, for ForegroundEnablingService; null when none runs.
     */
    private static FirebaseBackgroundService runningService = null;

    /**
     * Kept so that onDestroy can detach exactly the listeners attached in onCreate. They stay null
     * if onCreate fails before reaching them.
     */
    private Query notificationsOfMineQuery;
    private Query globalNotificationsQuery;
    private Query unreadCountsQuery;

    /**
     * Two separate instances, each with its own known keys and count. onDataChange adds up both
     * counts by reading these fields directly.
     */
    private final UnreadNotificationsListener notificationsOfMineListener = new UnreadNotificationsListener();
    private final UnreadNotificationsListener globalNotificationsListener = new UnreadNotificationsListener();
    private ValueEventListener unreadCountsListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the listeners are attached, so ForegroundEnablingService finds this instance
        // even if attaching throws.
        runningService = this;

        try {
            // Matches only children whose archived field equals false. Children that lack the
            // field are not matched.
            notificationsOfMineQuery = MyFirebaseNotification.getNotificationsOfMineDatabase().orderByChild("archived").equalTo(false);
            notificationsOfMineQuery.addValueEventListener(notificationsOfMineListener);

            // equalTo(null) selects children that have no readBy_<userName> child. The user name
            // is fixed into the query when the service is created.
            globalNotificationsQuery = MyFirebaseNotification.getGlobalNotificationsDatabase().orderByChild("readBy_" + MyAppCore.userName).equalTo(null);
            globalNotificationsQuery.addValueEventListener(globalNotificationsListener);

            unreadCountsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The counts are kept per sender; the badge shows their sum.
                    int total = 0;
                    for (DataSnapshot senderSnapshot : snapshot.getChildren()) {
                        // Database numbers arrive as Long or Double, and anything else is skipped.
                        // Example: {ali: 2, veli: 3} gives a total of 5.
                        Object count = senderSnapshot.getValue();
                        if (count instanceof Number) {
                            total += ((Number) count).intValue();
                        }
                    }
                    MyAppCore.setUnreadMessageCount(total);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    MyLog.addToLogForDebug("FirebaseBackgroundService unread counts cancelled: " + error);
                }
            };
            unreadCountsQuery = MyFirebaseMessenger.getUnreadCountsOfMineDatabase();
            unreadCountsQuery.addValueEventListener(unreadCountsListener);
        } catch (Exception e) {
            // A failure leaves the later queries unset, and onDestroy skips the unset ones.
            MyLog.addToErrorLog(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared only if it still points at this instance, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (runningService == this) {
            runningService = null;
        }
        if (notificationsOfMineQuery != null) {
            notificationsOfMineQuery.removeEventListener(notificationsOfMineListener);
        }
        if (globalNotificationsQuery != null) {
            globalNotificationsQuery.removeEventListener(globalNotificationsListener);
        }
        if (unreadCountsQuery != null) {
            unreadCountsQuery.removeEventListener(unreadCountsListener);
        }
    }

    /**
     * Keeps the unread notifications of one query. The first read only records what is already
     * there; any key seen later for the first time is a new notification.
     */
    private class UnreadNotificationsListener implements ValueEventListener {
        /**
         * Keys seen so far. The set is never cleared, so an item that leaves the query and comes
         * back is not shown again.
         */
        private final Set<String> knownKeys = new HashSet<>();
        /**
         * Stays false until the first snapshot has been handled, so items that already exist at
         * start-up raise no system notification.
         */
        private boolean isLoaded = false;
        /**
         * Package-private so that either instance's onDataChange can read the other's count for
         * the combined total.
         */
        int unreadCount = 0;

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                // Each snapshot is the whole query result, so the count is replaced, not added to.
                unreadCount = (int) snapshot.getChildrenCount();
                // Example: 2 own and 3 global unread items set the count to 5, whichever listener
                // fired.
                MyAppCore.setUnreadNotificationCount(notificationsOfMineListener.unreadCount + globalNotificationsListener.unreadCount);

                for (DataSnapshot child : snapshot.getChildren()) {
                    // add runs before isLoaded is checked, so the keys of the first snapshot are
                    // recorded without being shown.
                    if (knownKeys.add(child.getKey()) && isLoaded) {
                        NotificationModel n = new NotificationModel();
                        n.fromDataSnapshot(child);
                        // The key's hash as id keeps one system notification per item. A tap reopens
                        // the current screen, whose MyActivity.checkReadNotifications routes it to
                        // ActivityNotification.
                        MyNotification.showNotification(null, n, n.notificationKey.hashCode());
                    }
                }
                // Set even after an empty first snapshot, so the first item ever added raises a
                // notification.
                isLoaded = true;
            } catch (Exception e) {
                MyLog.addToErrorLog(e);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            MyLog.addToLogForDebug("FirebaseBackgroundService notifications cancelled: " + error);
        }
    }

    /**
     * Started by the app's service: puts the running service into the foreground, so the system
     * keeps it alive, with an ongoing notification, then stops itself. The notification stays with
     * the running service.
     */
    public static class ForegroundEnablingService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                // Built with this helper's context. The same object is then handed to the running
                // service.
                Notification notification = buildForegroundNotification(this);

                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                if (runningService != null) {
                    runningService.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
                }
                // Detached, the notification is not removed with this service.
                stopForeground(Service.STOP_FOREGROUND_DETACH);
            } catch (Exception e) {
                MyLog.addToErrorLog(e);
            }
            // Runs even after a failure, so this helper stops after every start command.
            stopSelf();
            // The system does not restart this helper after killing it.
            return START_NOT_STICKY;
        }
    }

    private static Notification buildForegroundNotification(Context _context) {
        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = _context.getString(R.string.app_name);
        // IMPORTANCE_LOW posts without sound. Creating a channel again with an existing id does
        // not add a second channel.
        manager.createNotificationChannel(new NotificationChannel(FOREGROUND_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));

        // Ongoing, so the user cannot swipe it away.
        return new Notification.Builder(_context, FOREGROUND_CHANNEL_ID)
                .setContentTitle(appName)
                .setSmallIcon(R.drawable.main_icon)
                .setOngoing(true)
                .build();
    }
}
