// Stand-in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage), which no
// registry serves here. A reference is a slash path inside the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Joins the path and drops empty segments, so "a//b/" under "x" becomes "x/a/b". */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder();
        for (String segment : (path + "/" + pathString).split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(storage, sb.toString());
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, null, target());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(null, bytes, target());
    }

    private File target() {
        return new File(storage.bucket, path);
    }
}
