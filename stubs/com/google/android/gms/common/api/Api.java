/*
 * Stand-in for Google Play services' Api (play-services-base), which no registry here serves:
 * Google Sign-In is a sign-in service, replaced by a plain stand-in (see README). It only names an
 * API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
