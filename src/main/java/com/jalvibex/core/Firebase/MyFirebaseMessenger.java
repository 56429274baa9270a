/*
 * Supplies Realtime Database and Storage references for the messenger. A private root sits under
 * the company node, public getters return each shared list, and the OfMine variants append the
 * current user's name. Every getter reads MyAppCore at call time, so a reference taken before a
 * change of user keeps pointing at the old user's node.
 */
package com.jalvibex.core.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;

/**
 * Messenger nodes of the current company, all under <companyKey>/messenger:
 * users/<userName> (MessengerUserModel),
 * unreadCounts/<receiver>/<sender> (number of unread messages),
 * lastCommunicationTimes/<userName>/<peer> (milliseconds),
 * conversations/<conversationID>/<pushKey> (MessengerConversationModel),
 * lastLocations/<userName> (MessengerLastLocationModel) and
 * mapItems/<userName>/<yyyyMMdd>/<pushKey> (the same, one per report).
 * Users are keyed by user name, so a user's key is the user name. Attached files are stored at
 * <companyKey>/messenger/conversations/<conversationID>/<fileName>.
 */
public class MyFirebaseMessenger {

    private static DatabaseReference getMessengerDatabase() {
        // Private so that every messenger path goes through the company node.
        return MyFirebase.getCompanyDatabase().child("messenger");
    }

    public static DatabaseReference getUsersDatabase() {
        return getMessengerDatabase().child("users");
    }

    public static DatabaseReference getUserDatabase() {
        return getUsersDatabase().child(MyAppCore.userName);
    }

    public static DatabaseReference getUnreadCountsDatabase() {
        return getMessengerDatabase().child("unreadCounts");
    }

    /**
     * One count per sender of messages the current user has not read yet.
     */
    public static DatabaseReference getUnreadCountsOfMineDatabase() {
        // The receiver comes first in the path, so this node holds one child per sender.
        return getUnreadCountsDatabase().child(MyAppCore.userName);
    }

    public static DatabaseReference getLastCommunicationTimesDatabase() {
        return getMessengerDatabase().child("lastCommunicationTimes");
    }

    public static DatabaseReference getLastCommunicationTimesOfMineDatabase() {
        // Holds one child per peer, read by MessengerLCTModel.
        return getLastCommunicationTimesDatabase().child(MyAppCore.userName);
    }

    public static DatabaseReference getConversationsDatabase() {
        return getMessengerDatabase().child("conversations");
    }

    /**
     * The same for both users whichever is passed first: the two names in text order joined by
     * "_", e.g. "ali_veli".
     */
    public static String getConversationID(String _userName1, String _userName2) {
        // compareTo orders by UTF-16 code units, so "Veli" sorts before "ali". Example: ("veli",
        // "ali") gives "ali_veli", and equal names give "ali_ali".
        if (_userName1.compareTo(_userName2) <= 0) {
            return _userName1 + "_" + _userName2;
        } else {
            return _userName2 + "_" + _userName1;
        }
    }

    public static StorageReference getConversationsStorage() {
        // Built from the Storage root, not from the database helpers, but it follows the same
        // company/messenger/conversations path.
        return FirebaseStorage.getInstance().getReference().child(MyAppCore.companyKey).child("messenger").child("conversations");
    }

    /**
     * A single node, overwritten by each report.
     */
    public static DatabaseReference getLastLocationsOfMineDatabase() {
        return getMessengerDatabase().child("lastLocations").child(MyAppCore.userName);
    }

    /**
     * Today's reports by the device's date; callers push one entry per report.
     */
    public static DatabaseReference getMapItemsOfMineTodayDatabase() {
        CoreLibrary cl = new CoreLibrary();
        // The date string is taken on each call, so a reference taken before midnight keeps the
        // previous day's node.
        return getMessengerDatabase().child("mapItems").child(MyAppCore.userName).child(cl.getCurrentDateMachineString());
    }
}
