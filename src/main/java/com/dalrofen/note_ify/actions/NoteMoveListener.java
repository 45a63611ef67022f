/*
 * Finishes the first step of moving a note. When the source read completes, it maps the document
 * to Note, points its folder field at the destination folder and writes it. It then hands itself
 * to NoteMoveSuccessListener, which deletes the source once that write succeeds.
 */
package com.dalrofen.note_ify.actions;

import com.dalrofen.note_ify.object.Note;

class NoteMoveListener implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot> {

    final com.google.firebase.firestore.DocumentReference destination;
    final com.google.firebase.firestore.DocumentReference source;

    NoteMoveListener(NoteMover noteMover, com.google.firebase.firestore.DocumentReference toRef, com.google.firebase.firestore.DocumentReference fromRef) {
        this.destination = toRef;
        this.source = fromRef;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.DocumentSnapshot snapshot = task.getResult();
            if (snapshot != null) {
                Note note = snapshot.toObject(Note.class);
                if (note != null) {
                    // The copy names the folder it lands in: Users/{uid}/Main/{folder}/{folder}/...
                    note.folder = destination.getPath().split("/")[3];
                    destination.set(note)
                            .addOnSuccessListener(new NoteMoveSuccessListener(this));
                }
            }
        }
    }

}
