// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** A collection's place ("Users/u1/Main"); as a Query it gives all its documents. */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A document with a new random id (20 letters and digits, as Firestore makes them). */
    public DocumentReference document() {
        return document(FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(firestore,
                FirebaseFirestore.checkPath(collectionPath + "/" + documentPath, false, "document"));
    }
}
