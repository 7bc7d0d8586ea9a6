// Stand-in for Firebase Storage's UploadTask (com.google.firebase:firebase-storage), which no
// registry serves here. It copies the source into the local bucket folder in 16 KiB steps posted
// to the main looper, reporting progress after each step.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

/**
 * Reads the whole source into memory and writes it on the main looper, where Firebase uploads in
 * the background; there is no pause or resume.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 16 * 1024;

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        /** A file: Uri of the stored object; null until the upload has succeeded. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Uri sourceUri;
    private final File target;
    private byte[] data;
    private OutputStream out;
    private int written;
    private boolean cancelled;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    UploadTask(Uri sourceUri, byte[] bytes, File target) {
        this.sourceUri = sourceUri;
        this.data = bytes;
        this.target = target;
        handler.post(stepper);
    }

    private void step() {
        if (cancelled) {
            close();
            return;
        }
        try {
            if (data == null) data = readSource();
            if (out == null) {
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
            }
            int n = Math.min(CHUNK, data.length - written);
            out.write(data, written, n);
            written += n;
            if (written == data.length) {
                out.close();
                out = null;
            }
        } catch (Exception e) {
            close();
            completion.trySetException(e);
            return;
        }
        notifyProgress(new TaskSnapshot(written, data.length, null));
        if (cancelled) {
            close();
        } else if (out != null) {
            handler.post(stepper);
        } else {
            completion.trySetResult(new TaskSnapshot(written, data.length, Uri.fromFile(target)));
        }
    }

    private byte[] readSource() throws IOException {
        InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(sourceUri);
        if (in == null) throw new IOException("Cannot open " + sourceUri);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[CHUNK];
            for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    private void close() {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    /** Stops the copy before its next step and fails the task; false if already finished. */
    @Override
    public boolean cancel() {
        if (cancelled || completion.getTask().isComplete()) return false;
        cancelled = true;
        completion.trySetException(new CancellationException("The upload was cancelled"));
        return true;
    }
}
