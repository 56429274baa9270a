/*
 * Holds one message read from a DataSnapshot. fromDataSnapshot overwrites every field. Until it
 * runs, the strings are empty, sendDate is 0 and conversationKey is null.
 */
package com.jalvibex.core.Models;

import com.google.firebase.database.DataSnapshot;
import com.jalvibex.core.Core.CoreLibrary;

/**
 * One message of a conversation. status is "0" (unread) or "1" (read), userID is the sender's
 * user name, and an empty fileType means a plain text message. conversationKey is the Firebase
 * key of the message node.
 */
public class MessengerConversationModel {
    /**
     * Shared by all instances for reading child values.
     */
    private static final CoreLibrary cl = new CoreLibrary();

    public String conversationKey;
    public long sendDate = 0;
    public String message = "";
    public String status = "";
    public String userID = "";
    public String fileURL = "";
    public String fileType = "";
    public String fileName = "";

    public MessengerConversationModel() {
    }

    public void fromDataSnapshot(DataSnapshot _snapshot) {
        conversationKey = _snapshot.getKey();
        // Read as a double and cast to long, which drops any fraction.
        sendDate = (long) cl.getValueDouble(_snapshot, "sendDate");
        message = cl.getValue(_snapshot, "message");
        // Kept as the text the node holds, not converted to a number.
        status = cl.getValue(_snapshot, "status");
        userID = cl.getValue(_snapshot, "userID");
        fileURL = cl.getValue(_snapshot, "fileURL");
        fileType = cl.getValue(_snapshot, "fileType");
        fileName = cl.getValue(_snapshot, "fileName");
    }
}
