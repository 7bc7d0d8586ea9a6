// Stand-in for the Firebase Realtime Database DatabaseReference (com.google.firebase:firebase-database),
// used because no package registry here serves Firebase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paths only address the local in-memory tree, and writes complete at once.
 */
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    /**
     * No key check here, unlike Firebase, which throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return db.write(Collections.singletonMap(path, value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        return db.write(values);
    }

    public void removeValue(final CompletionListener listener) {
        db.write(Collections.<String, Object>singletonMap(path, null));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(null, DatabaseReference.this);
            }
        });
    }
}
