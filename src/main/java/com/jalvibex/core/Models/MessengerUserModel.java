/*
 * Holds one messenger user for lists. fromDataSnapshot fills the key and the names, the two
 * counters are filled from other nodes, and comparatorByUCAndLCT orders users by those counters.
 */
package com.jalvibex.core.Models;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;

import java.util.Comparator;

/**
 * A messenger user. userKey is the Firebase key of the user's node, which is the user name.
 * unReadMessageCount and lastCommunicationTime are not read from the user node; the screen fills
 * them from MessengerUCModel and MessengerLCTModel.
 */
public class MessengerUserModel {
    private static final CoreLibrary cl = new CoreLibrary();

    public String userKey;
    public String userName = "";
    public String userLongName = "";
    public int unReadMessageCount = 0;
    public long lastCommunicationTime = 0;

    /**
     * Most unread messages first, then the most recent communication first.
     */
    public static final Comparator<MessengerUserModel> comparatorByUCAndLCT = new Comparator<MessengerUserModel>() {
        @Override
        public int compare(MessengerUserModel _u1, MessengerUserModel _u2) {
            // The arguments are swapped to sort in descending order. Example: users with 3 and 0
            // unread put the 3 first, and two users with 0 unread fall back to time, larger
            // millisecond value first.
            int result = Integer.compare(_u2.unReadMessageCount, _u1.unReadMessageCount);
            if (result == 0)
                result = Long.compare(_u2.lastCommunicationTime, _u1.lastCommunicationTime);
            return result;
        }
    };

    public MessengerUserModel() {
    }

    /**
     * Only the key and the two names are replaced, so the counters keep whatever was set before.
     */
    public void fromDataSnapshot(DataSnapshot _snapshot) {
        userKey = _snapshot.getKey();
        userName = cl.getValue(_snapshot, "userName");
        userLongName = cl.getValue(_snapshot, "userLongName");
    }
}
