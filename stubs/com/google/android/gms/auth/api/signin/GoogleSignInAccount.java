/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth), which no registry here
 * serves: part of the Google Sign-In stand-in (see README). Its id token is not a real token: it
 * is the account's email and display name, one line each, which the Firebase Auth stand-in reads.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() {
        return email + "\n" + displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
