/*
 * Maps one lastCommunicationTimes child to the other user's key and a time in milliseconds.
 */
package com.jalvibex.core.Models;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;

/**
 * Last communication time with one user: a child of the user's own last communication times,
 * keyed by the other user's key and holding a server timestamp in milliseconds.
 */
public class MessengerLCTModel {
    private static final CoreLibrary cl = new CoreLibrary();

    public String userKey;
    public long lastCommunicationTime = 0;

    public MessengerLCTModel() {
    }

    public void fromDataSnapshot(DataSnapshot _snapshot) {
        // This is the key of the peer, not of the owner, because the snapshot comes from under the
        // owner's own node.
        userKey = _snapshot.getKey();
        // A missing or non-numeric value counts as 0.
        lastCommunicationTime = (long) (double) cl.getCorrectedDouble(cl.getStr(_snapshot.getValue()));
    }
}
