// Stand-in for the Firebase Realtime Database client: a read of one location of the in-process
// tree, optionally ordered, filtered and limited the way the real client does it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private enum OrderBy { DEFAULT, KEY, CHILD }

    final FirebaseDatabase db;
    final List<String> path;

    private final OrderBy orderBy;
    private final List<String> orderChildPath;
    private final boolean hasStart;
    private final Object startValue;
    private final boolean hasEqual;
    private final Object equalValue;
    private final int limitLast;

    Query(FirebaseDatabase _db, List<String> _path) {
        this(_db, _path, OrderBy.DEFAULT, null, false, null, false, null, 0);
    }

    private Query(FirebaseDatabase _db, List<String> _path, OrderBy _orderBy, List<String> _orderChildPath,
                  boolean _hasStart, Object _startValue, boolean _hasEqual, Object _equalValue, int _limitLast) {
        db = _db;
        path = _path;
        orderBy = _orderBy;
        orderChildPath = _orderChildPath;
        hasStart = _hasStart;
        startValue = _startValue;
        hasEqual = _hasEqual;
        equalValue = _equalValue;
        limitLast = _limitLast;
    }

    public Query orderByChild(String _path) {
        // A second orderBy call replaces the first here, while the real client throws
        // IllegalArgumentException when two orderBy calls are combined.
        return new Query(db, path, OrderBy.CHILD, DatabaseReference.split(_path), hasStart, startValue, hasEqual, equalValue, limitLast);
    }

    public Query orderByKey() {
        return new Query(db, path, OrderBy.KEY, null, hasStart, startValue, hasEqual, equalValue, limitLast);
    }

    /**
     * A null value matches the children where the ordered-by child is absent.
     */
    public Query equalTo(String _value) {
        // Repeating equalTo or combining it with startAt just stores both here, while the real
        // client rejects such a query with IllegalArgumentException.
        return new Query(db, path, orderBy, orderChildPath, hasStart, startValue, true, _value, limitLast);
    }

    public Query equalTo(boolean _value) {
        return new Query(db, path, orderBy, orderChildPath, hasStart, startValue, true, _value, limitLast);
    }

    public Query startAt(double _value) {
        return new Query(db, path, orderBy, orderChildPath, true, _value, hasEqual, equalValue, limitLast);
    }

    public Query limitToLast(int _limit) {
        if (_limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        // An earlier limit is overwritten here, while the real client throws when a limit was
        // already set.
        return new Query(db, path, orderBy, orderChildPath, hasStart, startValue, hasEqual, equalValue, _limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Called once now (on the main looper) and again after every change that alters what this
     * query sees.
     */
    public ValueEventListener addValueEventListener(ValueEventListener _listener) {
        db.addRegistration(this, _listener, false);
        return _listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener _listener) {
        db.addRegistration(this, _listener, true);
    }

    /**
     * Removes the listener from every query on this location.
     */
    public void removeEventListener(ValueEventListener _listener) {
        db.removeRegistration(path, _listener);
    }

    /**
     * What this query sees now. Children come in query order: by the ordered-by value (absent,
     * false, true, numbers, strings, objects) or by key, ties broken by key.
     */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object stored = db.readStored(path);
        DatabaseReference ref = getRef();
        boolean isFiltered = hasStart || hasEqual || limitLast > 0;
        if (!(stored instanceof Map)) {
            return new DataSnapshot(ref, isFiltered ? null : Values.sortedCopy(stored));
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) stored).entrySet());
        Collections.sort(children, (a, b) -> {
            int c = (orderBy == OrderBy.KEY) ? 0 : Values.compareValues(indexValue(a.getValue()), indexValue(b.getValue()));
            return c != 0 ? c : Values.compareKeys(a.getKey(), b.getKey());
        });
        List<Map.Entry<String, Object>> matching = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (hasStart && compareToBound(child, startValue) < 0) {
                continue;
            }
            if (hasEqual && compareToBound(child, equalValue) != 0) {
                continue;
            }
            matching.add(child);
        }
        if (limitLast > 0 && matching.size() > limitLast) {
            matching = matching.subList(matching.size() - limitLast, matching.size());
        }
        LinkedHashMap<String, Object> value = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : matching) {
            value.put(child.getKey(), Values.sortedCopy(child.getValue()));
        }
        return new DataSnapshot(ref, value.isEmpty() ? null : value);
    }

    private int compareToBound(Map.Entry<String, Object> _child, Object _bound) {
        if (orderBy == OrderBy.KEY) {
            return Values.compareKeys(_child.getKey(), String.valueOf(_bound));
        }
        return Values.compareValues(indexValue(_child.getValue()), _bound);
    }

    /**
     * The value a child is ordered by: the nested child for orderByChild, nothing (the absent
     * priority) otherwise.
     */
    @SuppressWarnings("unchecked")
    private Object indexValue(Object _childValue) {
        if (orderBy != OrderBy.CHILD) {
            return null;
        }
        Object node = _childValue;
        for (String key : orderChildPath) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }
}
