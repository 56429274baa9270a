// Stand-in for the Firebase Realtime Database client: read-modify-write of one location.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {

        /**
         * Gets the current value and returns Transaction.success with the value to store.
         */
        Result doTransaction(MutableData currentData);

        /**
         * Called on the main looper. error is null unless doTransaction threw.
         */
        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        private final boolean isSuccess;
        private final MutableData data;

        private Result(boolean _isSuccess, MutableData _data) {
            isSuccess = _isSuccess;
            data = _data;
        }

        boolean isSuccess() {
            return isSuccess;
        }

        MutableData getData() {
            return data;
        }
    }

    /**
     * There is no abort() here, while the real class has one whose result leaves the location
     * unchanged.
     */
    public static Result success(MutableData _resultData) {
        return new Result(true, _resultData);
    }
}
