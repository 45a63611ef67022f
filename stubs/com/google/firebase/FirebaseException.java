// Replacement for Firebase's base exception (firebase-common, not served here). Not the real SDK.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
