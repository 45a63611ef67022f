/*
 * Handles a query result over copy locations. For each location it searches this user's copies for
 * the note's parent by matching noteId against the activity's parentNoteId, and hands matches to
 * NoteVersionWriter. The edit date, media content and content type stored here, plus the activity
 * fields, are read when that writer runs.
 */
package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

class NoteVersionCopier implements OnCompleteListener<QuerySnapshot> {
    final NoteActivity noteActivity;
    final String dateEdited;
    final String mediaContent;
    final String contentType;

    NoteVersionCopier(NoteActivity noteActivity,
                    String dateEdited,
                    String mediaContent,
                    String contentType) {
        this.noteActivity = noteActivity;
        this.dateEdited = dateEdited;
        this.mediaContent = mediaContent;
        this.contentType = contentType;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // A failed query is ignored, so no version is written.
        if (task.isSuccessful()) {
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                // Each result's id becomes the copy location that is searched.
                String copyNoteLocation = documentSnapshot.getId();
                noteActivity.firestore.collection("Users")
                        .document(noteActivity.userId)
                        .collection("Main")
                        .document(copyNoteLocation)
                        .collection(copyNoteLocation)
                        .whereEqualTo("noteId", noteActivity.parentNoteId)
                        .get()
                        .addOnCompleteListener(new NoteVersionWriter(this, copyNoteLocation));
            }
        }
    }
}
