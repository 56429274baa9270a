/*
 * Gives the two Realtime Database nodes that FirebaseBackgroundService queries for unread
 * notifications. Both sit under the current company root and are built from MyAppCore on each
 * call.
 */
package com.jalvibex.core.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.jalvibex.core.Core.MyAppCore;

/**
 * Notification nodes of the current company:
 * <companyKey>/notifications/<userName>/<key> for one user (read once "archived" is true) and
 * <companyKey>/globalNotifications/<key> for everybody (read by a user once "readBy_<userName>"
 * is set).
 */
public class MyFirebaseNotification {

    public static DatabaseReference getNotificationsOfMineDatabase() {
        // Follows MyAppCore.userName at call time. A query built from it stays on that user's
        // node.
        return MyFirebase.getCompanyDatabase().child("notifications").child(MyAppCore.userName);
    }

    /**
     * The node's key must stay "globalNotifications": NotificationModel names the parent of global
     * items with it, and ActivityNotification tells them apart by it.
     */
    public static DatabaseReference getGlobalNotificationsDatabase() {
        return MyFirebase.getCompanyDatabase().child("globalNotifications");
    }
}
