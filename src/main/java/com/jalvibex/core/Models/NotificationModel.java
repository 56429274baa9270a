/*
 * Turns a notification snapshot into fields, plus a parent key that tells which list it came from.
 * comparatorByTime orders a list of these by time.
 */
package com.jalvibex.core.Models;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;

import java.util.Comparator;

/**
 * One notification read from Firebase: either a child of the user's own notifications or of the
 * shared "globalNotifications" list. Fields: message, messageTooltip (optional detail) and time
 * (milliseconds).
 */
public class NotificationModel {
    private static final CoreLibrary cl = new CoreLibrary();

    public String notificationKey = "";
    public String notificationParentKey = "";
    public String message = "";
    public String messageTooltip = "";
    public long time = 0;

    /**
     * Oldest first. The notification list is shown in reverse, so the newest ends up on top.
     */
    public static final Comparator<NotificationModel> comparatorByTime = new Comparator<NotificationModel>() {
        @Override
        public int compare(NotificationModel _n1, NotificationModel _n2) {
            // Long.compare avoids the overflow that subtracting two millisecond values could
            // cause.
            return Long.compare(_n1.time, _n2.time);
        }
    };

    public NotificationModel() {
    }

    /**
     * Own notifications always carry an "archived" child (the list queries archived == false);
     * global ones keep their read state in "readBy_<userName>" children instead, so a snapshot
     * without "archived" belongs to "globalNotifications".
     */
    public void fromDataSnapshot(DataSnapshot _snapshot) {
        notificationKey = _snapshot.getKey();
        // Example: a child with archived=false gives "notifications", and one with only message,
        // time and readBy_ali gives "globalNotifications".
        notificationParentKey = (_snapshot.hasChild("archived") ? "notifications" : "globalNotifications");
        message = cl.getValue(_snapshot, "message");
        messageTooltip = cl.getValue(_snapshot, "messageTooltip");
        // Read as a double and cast to long, which drops any fraction.
        time = (long) cl.getValueDouble(_snapshot, "time");
    }
}
