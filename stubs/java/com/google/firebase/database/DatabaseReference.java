// Stand-in for the Firebase Realtime Database client: a location in the in-process tree.
// Writes apply at once; listeners hear of them on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase _db, List<String> _path) {
        super(_db, Collections.unmodifiableList(new ArrayList<>(_path)));
    }

    /**
     * The path may hold several levels separated by "/".
     */
    public DatabaseReference child(String _path) {
        List<String> childPath = new ArrayList<>(path);
        // No key is checked here, while the real client throws DatabaseException for paths holding
        // '.', '#', '$', '[' or ']'.
        childPath.addAll(split(_path));
        return new DatabaseReference(db, childPath);
    }

    /**
     * A child with a new unique key; keys made later sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /**
     * Stores the value here, replacing what was there; null removes it. Maps, numbers, strings,
     * booleans, ServerValue.TIMESTAMP and plain objects (public fields and getters) are accepted.
     */
    public Task<Void> setValue(Object _value) {
        db.write(path, _value);
        // The task is already complete when it is returned, while the real task completes only
        // once the server has the write.
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler _handler) {
        // The handler runs once, on the calling thread. The real client runs it on its own thread
        // and may run it again when the server holds a different value.
        db.runTransaction(this, _handler);
    }

    /**
     * Null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Null for the root.
     */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, Collections.<String>emptyList());
    }

    static List<String> split(String _path) {
        List<String> segments = new ArrayList<>();
        for (String s : _path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    // Push keys: 8 characters of milliseconds, then 12 random characters that are counted up when
    // two keys fall in the same millisecond. The alphabet is in ASCII order, so keys sort by time.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime = 0;
    private static final int[] lastRandChars = new int[12];

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean isSameTime = now <= lastPushTime;
        if (isSameTime) {
            now = lastPushTime;
        }
        lastPushTime = now;

        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);

        if (!isSameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) {
                lastRandChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return id.toString();
    }
}
