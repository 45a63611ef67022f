package com.dalrofen.note_ify;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Works like NoteVersionCopier, but it matches copies of the note itself by noteId. It also
 * carries versionId, so both the saved note and a new version are written to each location.
 */
class NoteSaveAndCopy implements OnCompleteListener<QuerySnapshot> {
    final NoteActivity noteActivity;
    final String folderName;
    final String imageName;
    final String videoName;
    final String versionId;

    NoteSaveAndCopy(NoteActivity noteActivity,
                    String folderName,
                    String imageName,
                    String videoName,
                    String versionId) {
        this.noteActivity = noteActivity;
        this.folderName = folderName;
        this.imageName = imageName;
        this.videoName = videoName;
        this.versionId = versionId;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        // A failed or empty query writes no copies and shows no toast.
        if (task.isSuccessful()) {
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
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
