// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** Returned by addSnapshotListener; remove() stops the listener. */
public interface ListenerRegistration {
    void remove();
}
