/*
 * Handles a query result whose documents name copy locations. For each location it looks for this
 * user's copy of the current note and passes any match to NoteSaveResultListener, which writes the
 * save. The NoteActivity fields, and the edit date, media content, content type and version id
 * kept here, are read only when those callbacks run.
 */
package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

class NoteSaveAndCopy implements OnCompleteListener<QuerySnapshot> {
    final NoteActivity noteActivity;
    final String dateEdited;
    final String mediaContent;
    final String contentType;
    final String versionId;

    NoteSaveAndCopy(NoteActivity noteActivity,
                    String dateEdited,
                    String mediaContent,
                    String contentType,
                    String versionId) {
        this.noteActivity = noteActivity;
        this.dateEdited = dateEdited;
        this.mediaContent = mediaContent;
        this.contentType = contentType;
        this.versionId = versionId;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // A failed query is dropped silently, so nothing is copied and no message is shown.
        if (task.isSuccessful()) {
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                // The document's id is used twice in the path: as a Main document and as the name
                // of its subcollection.
                String copyNoteLocation = documentSnapshot.getId();
                noteActivity.firestore.collection("Users")
                        .document(noteActivity.userId)
                        .collection("Main")
                        .document(copyNoteLocation)
                        .collection(copyNoteLocation)
                        .whereEqualTo("noteId", noteActivity.noteId)
                        .get()
                        .addOnCompleteListener(new NoteSaveResultListener(this, copyNoteLocation));
            }
        }
    }
}
