/*
 * Copies or moves a single Firestore document between two references, mapping it through Note or
 * Item on the way. Every method starts with one read of fromRef, and the write to toRef happens in
 * that read's completion callback. A move deletes fromRef only in the write's success callback,
 * through NoteMoveListener and NoteMoveSuccessListener or their Item counterparts. No method
 * returns a result or reports failure to its caller.
 */
package com.dalrofen.note_ify.actions;

import com.dalrofen.note_ify.object.Item;
import com.dalrofen.note_ify.object.Note;

/**
 * copyNote and copyItem only copy; the source is left as is. startMoveNote and startMoveItem also
 * call source.delete(), but only after the copy succeeds.
 */
public class NoteMover {

    public void copyNote(com.google.firebase.firestore.DocumentReference fromRef, com.google.firebase.firestore.DocumentReference toRef) {
        fromRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {

            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                // A failed read, a missing document or a snapshot that maps to null ends the copy
                // without any write.
                if (task.isSuccessful()) {
                    com.google.firebase.firestore.DocumentSnapshot snapshot = task.getResult();
                    if (snapshot != null) {
                        Note note = snapshot.toObject(Note.class);
                        if (note != null) {
                            // The copy names the folder it lands in: Users/{uid}/Main/{folder}/{folder}/...
                            note.folder = toRef.getPath().split("/")[3];
                            // The write is not awaited, and its outcome is not reported.
                            toRef.set(note);
                        }
                    }
                }
            }

        });
    }

    /**
     * Same as copyNote, but maps to Item.
     */
    public void copyItem(com.google.firebase.firestore.DocumentReference fromRef, com.google.firebase.firestore.DocumentReference toRef) {
        fromRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot>() {

            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    com.google.firebase.firestore.DocumentSnapshot snapshot = task.getResult();
                    if (snapshot != null) {
                        Item item = snapshot.toObject(Item.class);
                        if (item != null) {
                            // Unlike copyNote, the Item is written without changing any field.
                            toRef.set(item);
                        }
                    }
                }
            }

        });
    }

    public void startMoveNote(com.google.firebase.firestore.DocumentReference fromRef, com.google.firebase.firestore.DocumentReference toRef) {
        // Returns at once; the copy and the delete finish later through the listener chain.
        fromRef.get().addOnCompleteListener(new NoteMoveListener(this, toRef, fromRef));
    }

    public void startMoveItem(com.google.firebase.firestore.DocumentReference fromRef, com.google.firebase.firestore.DocumentReference toRef) {
        fromRef.get().addOnCompleteListener(new ItemMoveListener(this, toRef, fromRef));
    }

}
