// Stand-in for the Firebase Realtime Database client: placeholder values resolved when written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /**
     * Written as the current time in milliseconds since the epoch (a Long).
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
