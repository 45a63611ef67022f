// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
