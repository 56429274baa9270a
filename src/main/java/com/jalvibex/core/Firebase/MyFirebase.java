/*
 * Builds Realtime Database references under the current company's root node. The getters read
 * MyAppCore.companyKey and userName on every call, so each new reference follows the current
 * values.
 */
package com.jalvibex.core.Firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalvibex.core.Core.MyAppCore;

/**
 * Entry point to the Realtime Database. Everything of one company lives under a root node named
 * by its company key; logs go to <companyKey>/logs/<userName>/<actionKey>/<pushKey> and error
 * logs to <companyKey>/errorLogs/<pushKey>.
 */
public class MyFirebase {

    /**
     * False until a company key is set (first setup), so that nothing is written outside a
     * company's node. MyLog then writes to its file instead.
     */
    public static boolean isReadyToUse() {
        // Null and empty both count as not ready. getCompanyDatabase itself does no such check.
        return MyAppCore.companyKey != null && !MyAppCore.companyKey.isEmpty();
    }

    /**
     * The root node of the current company.
     */
    static DatabaseReference getCompanyDatabase() {
        // Package-private, so that only the Firebase helpers build paths on the company root.
        return FirebaseDatabase.getInstance().getReference().child(MyAppCore.companyKey);
    }

    /**
     * The current user's log; MyLog adds child(actionKey).push() entries.
     */
    public static DatabaseReference getLogDatabase() {
        // Read at call time, so a reference taken earlier stays on the user it was built for.
        return getCompanyDatabase().child("logs").child(MyAppCore.userName);
    }

    /**
     * The company's error log, shared by all users; each entry carries its userID.
     */
    public static DatabaseReference getErrorLogDatabase() {
        return getCompanyDatabase().child("errorLogs");
    }
}
