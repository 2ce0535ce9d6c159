// Stand-in for Firebase Auth, which no registry serves: the result of a sign-in or link, holding the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
