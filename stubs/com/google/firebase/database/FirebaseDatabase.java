// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), used because
// no package registry here serves Firebase. It keeps one in-memory JSON-like tree per instance.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole database as an in-memory tree of sorted maps, seeded from a seed.json resource
 * beside the class, instead of syncing with a server; listeners are called on the main looper
 * through a Handler.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    /**
     * Unlike Firebase, getInstance needs no initialised app; a missing seed leaves the tree empty
     * and a seed that fails to parse throws.
     */
    private FirebaseDatabase() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("seed.json");
        if (in == null) return;
        try {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            root = toTree(fromJson(new JSONObject(scanner.hasNext() ? scanner.next() : "{}")), 0);
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration r = new Registration(query, listener, single);
        registrations.add(r);
        deliver(r);
    }

    void removeListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) it.remove();
        }
    }

    /**
     * A value event is queued for each related write even when the data did not change, unlike
     * Firebase, which fires only on a change; onCancelled is never called here.
     */
    private void deliver(final Registration r) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.query.path),
                copy(find(root, r.query.path)), r.query.orderBy);
        post(new Runnable() {
            @Override
            public void run() {
                if (!registrations.contains(r)) return;
                if (r.single) registrations.remove(r);
                r.listener.onDataChange(snapshot);
            }
        });
    }

    /** Writes every (normalised full path -> raw value) at once, then notifies each affected listener once. */
    Task<Void> write(Map<String, Object> values) {
        // The returned task is already complete, whereas Firebase completes it once the server has
        // confirmed the write.
        long now = System.currentTimeMillis();
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) converted.put(e.getKey(), toTree(e.getValue(), now));
        for (Map.Entry<String, Object> e : converted.entrySet()) root = put(root, segments(e.getKey()), 0, e.getValue());
        for (Registration r : new ArrayList<>(registrations)) {
            for (String path : converted.keySet()) {
                if (related(path, r.query.path)) {
                    deliver(r);
                    break;
                }
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static String join(String parent, String path) {
        path = normalize(path);
        return parent.isEmpty() ? path : path.isEmpty() ? parent : parent + "/" + path;
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object find(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** Converts a written value to tree form: String, Boolean, Long, Double or a sorted map (null if empty). */
    private static Object toTree(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map && value.equals(ServerValue.TIMESTAMP)) return now;
        // A List is not a Map here, so it is read as a bean through getters such as isEmpty,
        // unlike Firebase, which stores a list as children keyed by index.
        if (!(value instanceof Map)) value = properties(value);
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = toTree(e.getValue(), now);
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(bean);
                if (v != null) map.put(f.getName(), v);
            }
            for (Method m : bean.getClass().getMethods()) {
                String n = m.getName();
                int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                if (skip == 0 || n.length() == skip || n.equals("getClass") || m.getParameterTypes().length > 0
                        || m.getReturnType() == void.class || Modifier.isStatic(m.getModifiers())) continue;
                m.setAccessible(true);
                Object v = m.invoke(bean);
                if (v != null) map.put(Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), v);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    private static Object fromJson(Object o) throws JSONException {
        if (!(o instanceof JSONObject)) return o == JSONObject.NULL ? null : o;
        JSONObject json = (JSONObject) o;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }
}
