// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** Where a get() reads from; the in-process store has one place, so all answer the same. */
public enum Source {
    DEFAULT
}
