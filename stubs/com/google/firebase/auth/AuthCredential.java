/*
 * Stand-in for Firebase Auth's AuthCredential, which no registry here serves (see README).
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
