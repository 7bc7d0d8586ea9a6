// Stand-in for the Firebase Realtime Database DataSnapshot (com.google.firebase:firebase-database),
// used because no package registry here serves Firebase. It holds a deep copy of the data.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.find(value, FirebaseDatabase.normalize(path)), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        if (orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    Object x = a.child(orderBy).value, y = b.child(orderBy).value;
                    // Booleans rank with objects here, after strings; Firebase's orderByChild puts
                    // false and then true between missing values and numbers.
                    int c = rank(x) - rank(y);
                    if (c == 0 && rank(x) == 1) c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    if (c == 0 && rank(x) == 2) c = ((String) x).compareTo((String) y);
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** Ordering rank for orderByChild: missing, numbers, strings, anything else. */
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Number ? 1 : v instanceof String ? 2 : 3;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (type == long.class || type == Long.class) return v instanceof Number ? ((Number) v).longValue() : null;
        if (type == int.class || type == Integer.class) return v instanceof Number ? ((Number) v).intValue() : null;
        if (type == double.class || type == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : null;
        if (type == float.class || type == Float.class) return v instanceof Number ? ((Number) v).floatValue() : null;
        if (type == boolean.class || type == Boolean.class) return v instanceof Boolean ? v : null;
        // In this stub a number or boolean read as String gives its toString, and a value of the
        // wrong type gives null; Firebase's mapper throws a DatabaseException for such
        // conversions.
        if (type == String.class) return v instanceof Map ? null : v.toString();
        if (type.isInstance(v)) return v;
        return v instanceof Map ? toBean((Map<?, ?>) v, type) : null;
    }

    private static Object toBean(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                Field field = null;
                try {
                    field = type.getField(key);
                } catch (NoSuchFieldException ignored) {
                }
                if (field != null && !Modifier.isStatic(field.getModifiers())) {
                    Object v = convert(e.getValue(), field.getType());
                    field.setAccessible(true);
                    if (v != null) field.set(bean, v);
                    continue;
                }
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method m : type.getMethods()) {
                    if (!m.getName().equals(setter) || m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) continue;
                    Object v = convert(e.getValue(), m.getParameterTypes()[0]);
                    m.setAccessible(true);
                    if (v != null) m.invoke(bean, v);
                    break;
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
