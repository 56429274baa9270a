// Stand-in for the Firebase Realtime Database client: keeps the whole tree in this process, with
// value listeners called on the main looper. There is no server and nothing is persisted.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * Root of the data tree: null or a HashMap, see Values.
     */
    private Object root = null;

    /**
     * The client's own ".info" node; only "connected" is kept, and it is always true here.
     */
    private final Map<String, Object> info = new HashMap<>();

    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        info.put("connected", Boolean.TRUE);
    }

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, while the real getInstance throws when the default app
        // has not been initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String _path) {
        return getReference().child(_path);
    }

    /**
     * One value listener on one query; lastValue is what it was last given (or is about to be).
     */
    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean isSingle;
        boolean isActive = true;
        Object lastValue;

        Registration(Query _query, ValueEventListener _listener, boolean _isSingle) {
            query = _query;
            listener = _listener;
            isSingle = _isSingle;
        }
    }

    // ---- reads and writes, called by references, queries and transactions ----

    /**
     * The stored value at a path (not a copy), or null when absent.
     */
    @SuppressWarnings("unchecked")
    synchronized Object readStored(List<String> _path) {
        Object node = root;
        int start = 0;
        if (!_path.isEmpty() && _path.get(0).equals(".info")) {
            node = info;
            start = 1;
        }
        for (int i = start; i < _path.size(); i++) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(_path.get(i));
        }
        return node;
    }

    void write(List<String> _path, Object _value) {
        List<Runnable> events;
        synchronized (this) {
            writeStored(_path, Values.toStored(_value));
            events = collectEvents(_path);
        }
        post(events);
    }

    /**
     * Runs the handler on the current value and stores its result at once, then posts onComplete.
     */
    void runTransaction(final DatabaseReference _ref, final Transaction.Handler _handler) {
        List<Runnable> events = new ArrayList<>();
        DatabaseError error = null;
        boolean committed = false;
        synchronized (this) {
            MutableData data = new MutableData(Values.sortedCopy(readStored(_ref.path)));
            try {
                Transaction.Result result = _handler.doTransaction(data);
                if (result != null && result.isSuccess()) {
                    writeStored(_ref.path, Values.toStored(result.getData().getValue()));
                    committed = true;
                    events = collectEvents(_ref.path);
                }
            } catch (Exception e) {
                error = new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
            }
        }
        final DatabaseError finalError = error;
        final boolean finalCommitted = committed;
        final DataSnapshot snapshot = (error == null) ? _ref.snapshot() : null;
        events.add(new Runnable() {
            @Override
            public void run() {
                _handler.onComplete(finalError, finalCommitted, snapshot);
            }
        });
        post(events);
    }

    @SuppressWarnings("unchecked")
    private void writeStored(List<String> _path, Object _stored) {
        if (!_path.isEmpty() && _path.get(0).equals(".info")) {
            // The real client throws DatabaseException for this location, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid write location: /" + String.join("/", _path));
        }
        if (_path.isEmpty()) {
            root = _stored;
            return;
        }
        if (_stored == null) {
            // Removing a value also removes parents that are left empty. maps.get(i) is the map
            // holding the key _path.get(i).
            List<Map<String, Object>> maps = new ArrayList<>();
            Object node = root;
            for (String key : _path) {
                if (!(node instanceof Map)) {
                    return;
                }
                maps.add((Map<String, Object>) node);
                node = ((Map<String, Object>) node).get(key);
            }
            int last = _path.size() - 1;
            maps.get(last).remove(_path.get(last));
            for (int i = last; i > 0 && maps.get(i).isEmpty(); i--) {
                maps.get(i - 1).remove(_path.get(i - 1));
            }
            if (maps.get(0).isEmpty()) {
                root = null;
            }
            return;
        }
        if (!(root instanceof Map)) {
            root = new HashMap<String, Object>();
        }
        Map<String, Object> node = (Map<String, Object>) root;
        for (int i = 0; i < _path.size() - 1; i++) {
            Object next = node.get(_path.get(i));
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(_path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(_path.get(_path.size() - 1), _stored);
    }

    // ---- listeners ----

    void addRegistration(Query _query, ValueEventListener _listener, boolean _isSingle) {
        Registration r = new Registration(_query, _listener, _isSingle);
        DataSnapshot snapshot;
        synchronized (this) {
            registrations.add(r);
            snapshot = _query.snapshot();
            r.lastValue = snapshot.rawValue();
        }
        post(Collections.singletonList(deliver(r, snapshot)));
    }

    synchronized void removeRegistration(List<String> _path, ValueEventListener _listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == _listener && r.query.path.equals(_path)) {
                r.isActive = false;
                registrations.remove(i);
            }
        }
    }

    /**
     * Listeners at, above or below the changed path whose view of the data differs from the one
     * they last got.
     */
    private List<Runnable> collectEvents(List<String> _changedPath) {
        List<Runnable> events = new ArrayList<>();
        for (Registration r : new ArrayList<>(registrations)) {
            List<String> p = r.query.path;
            int n = Math.min(p.size(), _changedPath.size());
            if (!p.subList(0, n).equals(_changedPath.subList(0, n))) {
                continue;
            }
            DataSnapshot snapshot = r.query.snapshot();
            Object value = snapshot.rawValue();
            if (value == null ? r.lastValue != null : !value.equals(r.lastValue)) {
                r.lastValue = value;
                events.add(deliver(r, snapshot));
            }
        }
        return events;
    }

    private Runnable deliver(final Registration _r, final DataSnapshot _snapshot) {
        return new Runnable() {
            @Override
            public void run() {
                if (!_r.isActive) {
                    return;
                }
                if (_r.isSingle) {
                    synchronized (FirebaseDatabase.this) {
                        _r.isActive = false;
                        registrations.remove(_r);
                    }
                }
                _r.listener.onDataChange(_snapshot);
            }
        };
    }

    private static void post(List<Runnable> _events) {
        if (_events.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : _events) {
            handler.post(event);
        }
    }
}
