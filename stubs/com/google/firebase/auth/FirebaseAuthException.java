// Replacement for Firebase Auth (a sign-in service): accounts and the signed-in user kept in this process. Not the real SDK.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A refused sign-in, sign-up or account change: the real service's error code (ERROR_WRONG_PASSWORD...) and message. */
public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String code, String detailMessage) {
        super(detailMessage);
    }
}
