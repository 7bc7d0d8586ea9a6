// Stand-in for the Firebase Realtime Database Query (com.google.firebase:firebase-database), used
// because no package registry here serves Firebase.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    /** Removes the listener's registrations at this path, including those made through orderByChild queries. */
    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(path, listener);
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key);
    }
}
