// Stand-in for the Firebase Realtime Database DatabaseError (com.google.firebase:firebase-database),
// used because no package registry here serves Firebase.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
