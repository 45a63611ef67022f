/*
 * Finishes the first step of moving an item document. When the source read completes, it maps the
 * snapshot to Item, writes it to the destination and hands itself to ItemMoveSuccessListener,
 * which deletes the source through the source field once that write succeeds.
 */
package com.dalrofen.note_ify.actions;

import com.dalrofen.note_ify.object.Item;

class ItemMoveListener implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.firestore.DocumentSnapshot> {

    /**
     * Both references are package-visible so ItemMoveSuccessListener can reach source after the
     * write.
     */
    final com.google.firebase.firestore.DocumentReference destination;
    final com.google.firebase.firestore.DocumentReference source;

    ItemMoveListener(NoteMover noteMover, com.google.firebase.firestore.DocumentReference toRef, com.google.firebase.firestore.DocumentReference fromRef) {
        this.destination = toRef;
        this.source = fromRef;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            com.google.firebase.firestore.DocumentSnapshot snapshot = task.getResult();
            if (snapshot != null) {
                // toObject returns null when the snapshot holds no data, so a source document that
                // does not exist ends the move here.
                Item item = snapshot.toObject(Item.class);
                if (item != null) {
                    // source.delete() waits for this write to succeed. A failed read, mapping or write
                    // leaves the source alone.
                    destination.set(item).addOnSuccessListener(new ItemMoveSuccessListener(this));
                }
            }
        }
    }

}
