/*
 * Writes the saved note into one copy location for every document the copy query matched. The note
 * goes under its note id, and a snapshot of it goes under Versions with the version id. Field
 * values come from the NoteActivity and the NoteSaveAndCopy that created this listener, and are
 * read at callback time. Writes are not awaited; a toast naming the location is shown as soon as
 * both are issued.
 */
package com.dalrofen.note_ify;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalrofen.note_ify.object.Note;

class NoteSaveResultListener implements OnCompleteListener<QuerySnapshot> {
    /**
     * Holds the save parameters and the activity, and is shared by every listener it created.
     */
    final NoteSaveAndCopy saveAndCopy;
    /**
     * Copy location id, used as both the Main document id and its subcollection name.
     */
    final String docId;

    NoteSaveResultListener(NoteSaveAndCopy saveAndCopy, String docId) {
        this.saveAndCopy = saveAndCopy;
        this.docId = docId;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // Failed queries are ignored silently: nothing is written and no toast appears.
        if (task.isSuccessful()) {
            // The snapshot itself is never read; the body runs once per match, so no match means
            // no write and no toast, and two matches write the same paths twice.
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                // Copies Note
                Note copiedNote = new Note(
                        saveAndCopy.noteActivity.noteId,
                        saveAndCopy.noteActivity.title,
                        saveAndCopy.noteActivity.description,
                        saveAndCopy.noteActivity.author,
                        saveAndCopy.dateEdited,
                        saveAndCopy.noteActivity.attachmentUrl,
                        saveAndCopy.noteActivity.attachmentName,
                        saveAndCopy.noteActivity.audioUrl,
                        saveAndCopy.noteActivity.audioZipUrl,
                        saveAndCopy.noteActivity.audioZipName,
                        saveAndCopy.noteActivity.imageUrl,
                        saveAndCopy.noteActivity.videoUrl,
                        saveAndCopy.mediaContent,
                        saveAndCopy.contentType,
                        "",
                        "",
                        "",
                        saveAndCopy.noteActivity.userId,
                        0,
                        docId
                );
                // Path: Users/{userId}/Main/{docId}/{docId}/{noteId}, inside the collection the
                // query searched, keyed by note id.
                DocumentReference copyNoteRef = saveAndCopy.noteActivity.firestore.collection("Users")
                        .document(saveAndCopy.noteActivity.userId)
                        .collection("Main")
                        .document(docId)
                        .collection(docId)
                        .document(saveAndCopy.noteActivity.noteId);
                // set without merge replaces any existing document here, so the copy holds only
                // the fields of this Note.
                copyNoteRef.set(copiedNote);

                // Updates Version for Copied File
                Note noteForCopy = new Note(
                        saveAndCopy.versionId,
                        saveAndCopy.noteActivity.title,
                        saveAndCopy.noteActivity.description,
                        saveAndCopy.noteActivity.author,
                        saveAndCopy.dateEdited,
                        saveAndCopy.noteActivity.attachmentUrl,
                        saveAndCopy.noteActivity.attachmentName,
                        saveAndCopy.noteActivity.audioUrl,
                        saveAndCopy.noteActivity.audioZipUrl,
                        saveAndCopy.noteActivity.audioZipName,
                        saveAndCopy.noteActivity.imageUrl,
                        saveAndCopy.noteActivity.videoUrl,
                        saveAndCopy.mediaContent,
                        saveAndCopy.contentType,
                        "",
                        "",
                        "",
                        saveAndCopy.noteActivity.userId,
                        0,
                        docId
                );

                // Same note content, but with the version id as its first value, stored in the
                // copied note's Versions subcollection with the version id as the document id.
                saveAndCopy.noteActivity.firestore.collection("Users")
                        .document(saveAndCopy.noteActivity.userId)
                        .collection("Main")
                        .document(docId)
                        .collection(docId)
                        .document(saveAndCopy.noteActivity.noteId)
                        .collection("Versions")
                        .document(saveAndCopy.versionId)
                        .set(noteForCopy);

                // The toast appears once per match, before either write is confirmed.
                Toast.makeText(saveAndCopy.noteActivity.context, saveAndCopy.noteActivity.getResources().getString(R.string.note_saved_to) + " " + docId, Toast.LENGTH_LONG).show();
            }
        }
    }
}
