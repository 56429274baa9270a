/*
 * Posts notifications on one app channel and clears them when the app is opened from one. Both
 * showNotification families build an intent for the given activity, or for the current activity's
 * class, and wrap it in a PendingIntent keyed by the notification ID. They then make sure the
 * channel exists and post the notification. Text overloads tag the intent with notificationType
 * and notificationID, while model overloads tag it with notificationKey. checkReadNotifications
 * reads those extras from the current activity's intent: a key cancels all notifications, and a
 * type with a positive ID cancels that one.
 */
package com.jalvibex.core.UICore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.NotificationModel;
import com.talvivan.mobile.R;

public class MyNotification {
    private static CoreLibrary cl = new CoreLibrary();
    // Since Android 8.0 a notification is shown only on a channel that has been created.
    private static final String CHANNEL_ID = "notifications";

    /**
     * Logs the exception, then posts its stack trace under the type "bug".
     */
    public static void showNotification(Exception _e) {
        MyLog.addToErrorLog(_e);
        // The cast keeps only the low 32 bits of the clock, so the ID can be negative, and
        // checkReadNotifications cancels only positive IDs.
        showNotification(null, "bug", MyLog.stack2string(_e), (int) System.currentTimeMillis());
    }

    public static void showNotification(String _notificationType, String _contentText) {
        showNotification(null, _notificationType, _contentText, (int) System.currentTimeMillis());
    }

    public static void showNotification(Class<?> _activityClassToOpen, String _notificationType, String _contentText) {
        showNotification(_activityClassToOpen, _notificationType, _contentText, (int) System.currentTimeMillis());
    }

    public static void showNotification(Class<?> _activityClassToOpen, String _notificationType, String _contentText, int _notificationID) {
        try {
            // Text marked "BUG:" is also written to the error log before it is shown.
            if (_contentText.contains("BUG:"))
                MyLog.addToErrorLog(_contentText);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // If getActivity returns null, this throws and the catch shows an alert instead of a
            // notification.
            Class activityClass = (_activityClassToOpen == null ? MyAppCore.getActivity().getClass() : _activityClassToOpen);
            Intent showTaskIntent = new Intent(MyAppCore.getContext(), activityClass);
            showTaskIntent.setAction(Intent.ACTION_MAIN);
            showTaskIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showTaskIntent.putExtra("notificationType", _notificationType);
            showTaskIntent.putExtra("notificationID", _notificationID);
            // Using the notification ID as the request code gives each notification its own
            // PendingIntent; FLAG_CANCEL_CURRENT replaces an earlier one with the same ID, and
            // FLAG_IMMUTABLE is required on recent Android versions.
            PendingIntent contentIntent = PendingIntent.getActivity(MyAppCore.getContext(), _notificationID, showTaskIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Creating a channel that already exists does nothing apart from updating its name, so
            // calling it on every post guarantees the channel exists before notify.
            MyAppCore.notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, MyAppCore.getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder ntfBld = new Notification.Builder(MyAppCore.getContext(), CHANNEL_ID)
                    .setContentTitle(MyAppCore.getAppName())
                    .setContentText(_contentText)
                    .setSmallIcon(R.drawable.main_icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setSound(soundUri)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);

            ntfBld.setStyle(new Notification.BigTextStyle()
                    .bigText(_contentText));

            Notification notification = ntfBld.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            MyAppCore.notificationManager.notify(_notificationID, notification);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public static void showNotification(NotificationModel _n) {
        showNotification(null, _n, (int) System.currentTimeMillis());
    }

    public static void showNotification(Class<?> _activityClassToOpen, NotificationModel _n) {
        showNotification(_activityClassToOpen, _n, (int) System.currentTimeMillis());
    }

    public static void showNotification(Class<?> _activityClassToOpen, NotificationModel _n, int _notificationID) {
        try {
            // When the message carries "BUG:", the message and its tooltip are logged together.
            if (cl.getStr(_n.message).contains("BUG:"))
                MyLog.addToErrorLog(cl.getStr(_n.message) + cl.getStr(_n.messageTooltip));

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Class activityClass = (_activityClassToOpen == null ? MyAppCore.getActivity().getClass() : _activityClassToOpen);
            Intent showTaskIntent = new Intent(MyAppCore.getContext(), activityClass);
            showTaskIntent.setAction(Intent.ACTION_MAIN);
            showTaskIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Unlike the text overload, these flags bring an existing instance of the activity to
            // the top instead of starting a new task.
            showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showTaskIntent.putExtra("notificationKey", _n.notificationKey);
            PendingIntent contentIntent = PendingIntent.getActivity(MyAppCore.getContext(), _notificationID, showTaskIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            MyAppCore.notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, MyAppCore.getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder ntfBld = new Notification.Builder(MyAppCore.getContext(), CHANNEL_ID)
                    .setContentTitle(MyAppCore.getAppName())
                    .setContentText(_n.message)
                    .setSmallIcon(R.drawable.main_icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setSound(soundUri)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);

            ntfBld.setStyle(new Notification.BigTextStyle()
                    .bigText(_n.message));

            Notification notification = ntfBld.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            MyAppCore.notificationManager.notify(_notificationID, notification);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    public static void cancelNotification(int _notificationID) {
        MyAppCore.notificationManager.cancel(_notificationID);
    }

    public static void cancelAllNotifications() {
        MyAppCore.notificationManager.cancelAll();
    }

    /**
     * Meant to run where the current activity is the one the notification launched, since it reads
     * that activity's intent extras.
     */
    public static void checkReadNotifications() {
        try {
            Intent intent = MyAppCore.getActivity().getIntent();
            String notificationKey = intent.getStringExtra("notificationKey");

            // A notificationKey comes only from the model overloads, and opening one clears every
            // notification.
            if (notificationKey != null) {
                cancelAllNotifications();
            } else {
                String notificationType = intent.getStringExtra("notificationType");
                if (notificationType != null) {
                    if (!notificationType.isEmpty()) {

                    }

                    // Defaults to 0 when the extra is missing, so nothing is cancelled.
                    int notificationID = intent.getIntExtra("notificationID", 0);
                    if (notificationID > 0)
                        cancelNotification(notificationID);
                }
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
