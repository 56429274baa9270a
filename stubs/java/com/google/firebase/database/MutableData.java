// Stand-in for the Firebase Realtime Database client: the value a transaction reads and changes.
package com.google.firebase.database;

/**
 * The real class also has child, getChildren, getKey and a typed getValue, which this one lacks.
 */
public class MutableData {

    private Object value;

    MutableData(Object _value) {
        value = _value;
    }

    /**
     * String, Boolean, Long, Double or Map<String, Object>, or null when absent.
     */
    public Object getValue() {
        return Values.sortedCopy(value);
    }

    /**
     * Takes the same kinds of value as DatabaseReference.setValue; null means absent.
     */
    public void setValue(Object _value) {
        value = Values.sortedCopy(Values.toStored(_value));
    }
}
