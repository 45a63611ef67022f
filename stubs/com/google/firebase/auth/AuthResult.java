// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
package com.google.firebase.auth;

/** The result of a successful sign-up or sign-in; the user is then FirebaseAuth.getCurrentUser(). */
public interface AuthResult {
}
