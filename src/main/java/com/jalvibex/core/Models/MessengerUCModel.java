/*
 * Turns one unreadCounts child into the sender's key and an int count, going through CoreLibrary's
 * string and double helpers.
 */
package com.jalvibex.core.Models;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;

/**
 * Unread message count from one sender: a child of the user's own unread counts, keyed by the
 * sender's user key and holding the count.
 */
public class MessengerUCModel {
    private static final CoreLibrary cl = new CoreLibrary();

    public String userKey;
    public int unReadMessageCount = 0;

    public MessengerUCModel() {
    }

    public void fromDataSnapshot(DataSnapshot _snapshot) {
        // The key names the sender, because the snapshot sits under the receiver's node.
        userKey = _snapshot.getKey();
        // A missing or non-numeric value counts as 0.
        unReadMessageCount = cl.getInt(cl.getCorrectedDouble(cl.getStr(_snapshot.getValue())));
    }
}
