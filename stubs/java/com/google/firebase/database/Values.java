// Stand-in for the Firebase Realtime Database client: value conversion and ordering rules shared
// by the in-process tree, snapshots and queries.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored values are only String, Boolean, Long, Double and HashMap<String, Object> with non-empty
 * contents, the shapes the real client hands back.
 */
final class Values {

    private Values() {
    }

    /**
     * Turns what a caller passes to setValue into the stored form. Whole numbers become Long,
     * ServerValue.TIMESTAMP becomes the current time, plain objects become maps of their public
     * fields and getters, and null or empty maps become null (meaning "absent").
     */
    static Object toStored(Object _value) {
        if (_value == null) {
            return null;
        }
        if (_value instanceof String || _value instanceof Boolean) {
            return _value;
        }
        if (_value instanceof Character || _value instanceof Enum) {
            return _value.toString();
        }
        if (_value instanceof Number) {
            return toStoredNumber((Number) _value);
        }
        if (_value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) _value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // The value comes from this device's clock at write time, while the real client
                // has the server fill in its own time.
                return System.currentTimeMillis();
            }
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = toStored(e.getValue());
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (_value instanceof Collection) {
            return toStored(indexMap(new ArrayList<Object>((Collection<?>) _value)));
        }
        // Arrays are stored here like lists, keyed "0", "1" and so on, while the real client
        // throws a DatabaseException for arrays and accepts only Lists.
        if (_value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(_value); i++) {
                list.add(Array.get(_value, i));
            }
            return toStored(indexMap(list));
        }
        return toStored(beanToMap(_value));
    }

    private static Object toStoredNumber(Number _n) {
        if (_n instanceof Double || _n instanceof Float || _n instanceof java.math.BigDecimal) {
            double d = _n.doubleValue();
            // The real client gives whole numbers back as Long, whatever type was written.
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) <= 9007199254740992d) {
                return (long) d;
            }
            return d;
        }
        return _n.longValue();
    }

    private static Map<String, Object> indexMap(List<Object> _list) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < _list.size(); i++) {
            map.put(String.valueOf(i), _list.get(i));
        }
        return map;
    }

    /**
     * Public instance fields first, then public getters (getX / isX) for names not already taken.
     */
    private static Map<String, Object> beanToMap(Object _bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            // Annotations such as @Exclude and @PropertyName are not read, so every public field
            // and getter is written under its own name. The real client honours those annotations.
            for (Field f : _bean.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    map.put(f.getName(), f.get(_bean));
                }
            }
            for (Method m : _bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = m.getName();
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property == null) {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                if (!map.containsKey(property)) {
                    map.put(property, m.invoke(_bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert object of type " + _bean.getClass().getName(), e);
        }
        return map;
    }

    /**
     * Deep copy of a stored value for handing out, maps as LinkedHashMap in key order.
     */
    @SuppressWarnings("unchecked")
    static Object sortedCopy(Object _stored) {
        if (!(_stored instanceof Map)) {
            return _stored;
        }
        // Maps whose keys are small integers stay maps in this copy, while the real client hands
        // such mostly consecutive integer-keyed data back as a List.
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) _stored).entrySet());
        entries.sort((a, b) -> compareKeys(a.getKey(), b.getKey()));
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            out.put(e.getKey(), sortedCopy(e.getValue()));
        }
        return out;
    }

    /**
     * Keys that read as 32-bit integers come first in numeric order, then the rest as strings.
     */
    static int compareKeys(String _a, String _b) {
        Integer ia = asIntKey(_a);
        Integer ib = asIntKey(_b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return _a.compareTo(_b);
    }

    private static Integer asIntKey(String _key) {
        if (!_key.matches("-?(0|[1-9][0-9]{0,9})") || _key.equals("-0")) {
            return null;
        }
        long l = Long.parseLong(_key);
        return (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) ? (int) l : null;
    }

    /**
     * Order of child values under orderByChild: absent, false, true, numbers, strings, objects.
     */
    static int compareValues(Object _a, Object _b) {
        int ra = rank(_a);
        int rb = rank(_b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (_a instanceof Boolean) {
            return Boolean.compare((Boolean) _a, (Boolean) _b);
        }
        if (_a instanceof Number) {
            return Double.compare(((Number) _a).doubleValue(), ((Number) _b).doubleValue());
        }
        if (_a instanceof String) {
            return ((String) _a).compareTo((String) _b);
        }
        return 0;
    }

    private static int rank(Object _v) {
        if (_v == null) {
            return 0;
        }
        if (_v instanceof Boolean) {
            return 1;
        }
        if (_v instanceof Number) {
            return 2;
        }
        if (_v instanceof String) {
            return 3;
        }
        return 4;
    }
}
