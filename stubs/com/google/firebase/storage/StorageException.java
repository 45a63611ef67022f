// Replacement for Firebase Storage (a server): uploaded bytes kept in the app's files (files/firebase-storage/<path>), with file: download Uris. Not the real SDK.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/** A failed upload or download-URL request. */
public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message);
    }
}
