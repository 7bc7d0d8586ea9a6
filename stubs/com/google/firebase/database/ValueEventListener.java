// Stand-in for the Firebase Realtime Database ValueEventListener (com.google.firebase:firebase-database),
// used because no package registry here serves Firebase.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
