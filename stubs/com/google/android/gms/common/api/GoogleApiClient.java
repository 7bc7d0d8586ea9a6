/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry here
 * serves: part of the Google Sign-In stand-in (see README). It connects to nothing; it only keeps
 * the looper that its results are delivered on.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Looper looper;

    private GoogleApiClient(Context context) {
        looper = context.getMainLooper();
    }

    public Looper getLooper() {
        return looper;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
