// Stand-in for Firebase Storage's OnProgressListener (com.google.firebase:firebase-storage), which
// no registry serves here. Called on the main looper.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
