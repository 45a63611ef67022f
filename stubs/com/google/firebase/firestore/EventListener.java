// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** Receives a snapshot each time the data it listens to changes (and once when registered). */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
