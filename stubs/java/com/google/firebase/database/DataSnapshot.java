// Stand-in for the Firebase Realtime Database client: an unchanging copy of the data at one
// location, as a listener or transaction saw it.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;

    /**
     * Null, or a stored leaf, or a LinkedHashMap whose entries are in the order the children are
     * given out.
     */
    private final Object value;

    DataSnapshot(DatabaseReference _ref, Object _value) {
        ref = _ref;
        value = _value;
    }

    Object rawValue() {
        return value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * String, Boolean, Long, Double or Map<String, Object> (a fresh copy), or null when absent.
     */
    public Object getValue() {
        // This never gives a List, while the real client turns a map whose keys look like array
        // indexes into one.
        return Values.sortedCopy(value);
    }

    /**
     * The value converted to the given type, through Gson for objects: map keys fill the fields
     * of the same name.
     */
    public <T> T getValue(Class<T> _valueType) {
        Object plain = getValue();
        if (plain == null) {
            return null;
        }
        if (_valueType.isInstance(plain)) {
            return _valueType.cast(plain);
        }
        // Gson does the conversion here. The real client uses its own mapper, which needs a
        // no-argument constructor and throws DatabaseException where the data does not fit.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(plain), _valueType);
    }

    /**
     * The path may hold several levels separated by "/". A missing child gives a snapshot that
     * does not exist.
     */
    @SuppressWarnings("unchecked")
    public DataSnapshot child(String _path) {
        Object node = value;
        for (String key : DatabaseReference.split(_path)) {
            node = (node instanceof Map) ? ((Map<String, Object>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(_path), node);
    }

    public boolean hasChild(String _path) {
        return child(_path).exists();
    }

    public long getChildrenCount() {
        return (value instanceof Map) ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * In key order, or in query order for a query's snapshot.
     */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
