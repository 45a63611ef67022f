// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
package com.google.firebase.auth;

/** An e-mail and password pair, made by EmailAuthProvider.getCredential. */
public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
