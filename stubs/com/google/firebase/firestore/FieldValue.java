// Replacement for Firebase Firestore (a server): a field change the store applies on write. Not the real SDK.
package com.google.firebase.firestore;

/** increment(n): the store adds n to the field's current number (a missing field counts as 0). */
public class FieldValue {
    private final long amount;

    private FieldValue(long amount) {
        this.amount = amount;
    }

    public static FieldValue increment(long amount) {
        return new FieldValue(amount);
    }

    Object applyTo(Object current) {
        if (current instanceof Double) {
            return (Double) current + amount;
        }
        return (current instanceof Long ? (Long) current : 0L) + amount;
    }
}
