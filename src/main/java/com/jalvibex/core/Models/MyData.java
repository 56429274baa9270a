/*
 * Pairs a key with the label shown for it, so a list can show the label and hand back the key.
 */
package com.jalvibex.core.Models;

/**
 * A key and its display label. The label may hold HTML markup, which HtmlArrayAdapter renders.
 */
public class MyData {
    public String key;
    public String value;

    public MyData(String _key, String _value) {
        key = _key;
        value = _value;
    }

    /**
     * Adapters show an item through toString(), so this is the label.
     */
    @Override
    public String toString() {
        return value;
    }
}
