// Replacement for Firebase Firestore (a server): an in-process document store. Not the real SDK.
package com.google.firebase.firestore;

/** One document added, modified or removed between two snapshots of a query, with its positions. */
public class DocumentChange {
    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** Position before the change (-1 for ADDED). */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Position after the change (-1 for REMOVED). */
    public int getNewIndex() {
        return newIndex;
    }
}
