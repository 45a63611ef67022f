// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** The in-process store has no pending-write metadata: listeners only see data changes. */
public enum MetadataChanges {
    EXCLUDE
}
