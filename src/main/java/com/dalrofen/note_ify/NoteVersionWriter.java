/*
 * Records the current note as a version of its parent inside one copy location. For each parent
 * match it writes a Note built from the activity's fields under the parent's Versions
 * subcollection, keyed by the current note id.
 */
package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.object.Note;

class NoteVersionWriter implements OnCompleteListener<QuerySnapshot> {
    /**
     * Source of the edit date, media content, content type and the activity.
     */
    final NoteVersionCopier copier;
    /**
     * Copy location id, used as both the Main document id and the subcollection name.
     */
    final String docId;

    NoteVersionWriter(NoteVersionCopier copier, String docId) {
        this.copier = copier;
        this.docId = docId;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // Failed queries write nothing and report nothing.
        if (task.isSuccessful()) {
            // The matched snapshot is not read; the write runs once per match and targets the same
            // path each time.
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {

                // Updates Version for Copied File
                Note noteForCopy = new Note(
                        copier.noteActivity.noteId,
                        copier.noteActivity.title,
                        copier.noteActivity.description,
                        copier.noteActivity.author,
                        copier.dateEdited,
                        copier.noteActivity.attachmentUrl,
                        copier.noteActivity.attachmentName,
                        copier.noteActivity.audioUrl,
                        copier.noteActivity.audioZipUrl,
                        copier.noteActivity.audioZipName,
                        copier.noteActivity.imageUrl,
                        copier.noteActivity.videoUrl,
                        copier.mediaContent,
                        copier.contentType,
                        "",
                        "",
                        "",
                        copier.noteActivity.userId,
                        0,
                        docId
                );

                // Path: Users/{userId}/Main/{docId}/{docId}/{parentNoteId}/Versions/{noteId}. The
                // write is not awaited, and any failure goes unreported.
                copier.noteActivity.firestore.collection("Users")
                        .document(copier.noteActivity.userId)
                        .collection("Main")
                        .document(docId)
                        .collection(docId)
                        .document(copier.noteActivity.parentNoteId)
                        .collection("Versions")
                        .document(copier.noteActivity.noteId)
                        .set(noteForCopy);
            }
        }
    }
}
