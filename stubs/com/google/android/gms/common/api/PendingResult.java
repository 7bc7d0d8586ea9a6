/*
 * Stand-in for Google Play services' PendingResult (play-services-base), which no registry here
 * serves: part of the Google Sign-In stand-in (see README). The result arrives on the looper of
 * the client that asked for it.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
