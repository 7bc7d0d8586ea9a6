/*
 * Stand-in for Firebase Auth, which no registry here serves (see README). It signs in from a
 * Google credential whose id token (made by the Google Sign-In stand-in) holds the account's
 * email and display name, one line each. The uid is derived from the email, so the same email
 * always gets the same uid. The task completes through the real play-services-tasks classes,
 * whose listeners run on the main looper.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.Charset;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        String token = credential.idToken;
        int end = token == null ? -1 : token.indexOf('\n');
        if (end <= 0) {
            source.setException(new IllegalArgumentException("The id token names no account"));
            return source.getTask();
        }
        String email = token.substring(0, end);
        String uid = UUID.nameUUIDFromBytes(email.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
        final FirebaseUser user = new FirebaseUser(uid, token.substring(end + 1), email);
        currentUser = user;
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }
}
