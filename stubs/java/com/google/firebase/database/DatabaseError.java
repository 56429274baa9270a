// Stand-in for the Firebase Realtime Database client: the error handed to transaction callbacks.
package com.google.firebase.database;

/**
 * This error carries a message only, while the real error also has a code.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String _message) {
        message = _message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
