// Stand-in for Firebase Auth, which no registry serves: a Google credential, identified by its opaque id token string.
package com.google.firebase.auth;

public class AuthCredential {
    // The id token, kept as an opaque key for the Google account; it is never decoded.
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
