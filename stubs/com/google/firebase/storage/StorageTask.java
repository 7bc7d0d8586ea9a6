// Stand-in for Firebase Storage's StorageTask (com.google.firebase:firebase-storage), which no
// registry serves here. Success and failure go through a real play-services-tasks Task; progress
// listeners are kept here and called on the main looper.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<T> {
    final TaskCompletionSource<T> completion = new TaskCompletionSource<T>();
    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<OnProgressListener<? super T>>();

    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        completion.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        completion.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        completion.getTask().addOnFailureListener(listener);
        return this;
    }

    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        completion.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** The activity is not tracked: the listener is registered plainly. */
    public StorageTask<T> addOnProgressListener(Activity activity, OnProgressListener<? super T> listener) {
        return addOnProgressListener(listener);
    }

    public abstract boolean cancel();

    void notifyProgress(T snapshot) {
        for (OnProgressListener<? super T> listener : new ArrayList<OnProgressListener<? super T>>(progressListeners)) {
            listener.onProgress(snapshot);
        }
    }
}
