// Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage), which no
// registry serves here. The "bucket" is a local temporary folder made when the instance is made.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage(Files.createTempDirectory("firebase-storage").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create the local storage bucket", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
