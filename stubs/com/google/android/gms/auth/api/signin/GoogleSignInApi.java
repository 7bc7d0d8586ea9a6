/*
 * Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth), which no registry here
 * serves; Google Sign-In is a sign-in service, replaced by a plain stand-in (see README).
 * The sign-in intent stands for Google's account chooser: no activity here answers it. The
 * chosen account comes back in the result intent's extras EXTRA_EMAIL ("email") and
 * EXTRA_DISPLAY_NAME ("displayName"), which a run hands back as the chooser would; a result
 * without an email (or no data at all, as after Back) is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    /**
     * Signs out through the given client: its looper delivers the (always successful) result.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        final Handler handler = new Handler(client.getLooper());
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Status.RESULT_SUCCESS);
                    }
                });
            }
        };
    }
}
