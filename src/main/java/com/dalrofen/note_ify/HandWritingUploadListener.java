package com.dalrofen.note_ify;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.dalrofen.note_ify.object.Note;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the download Uri of an uploaded drawing and writes the drawing note with viewType "drawing":
 * at Users/{userId}/Main/{folderId}/{folderId}/{noteId}, or, for a version (isVersions), at
 * .../{parentNoteId}/Versions/{noteId}. A new drawing (isNew) is written whole; an existing one
 * gets its image and date replaced and keeps its other fields.
 */
class HandWritingUploadListener implements OnCompleteListener<Uri> {
    final HandWritingActivity handWritingActivity;
    final String date;

    HandWritingUploadListener(HandWritingActivity handWritingActivity, String date) {
        this.handWritingActivity = handWritingActivity;
        this.date = date;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        HandWritingActivity activity = handWritingActivity;
        if (!task.isSuccessful() || task.getResult() == null) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.toast_an_error_occurred), Toast.LENGTH_LONG).show();
            return;
        }
        String imageUrl = task.getResult().toString();

        DocumentReference noteRef = activity.firestore.collection("Users")
                .document(activity.userId)
                .collection("Main")
                .document(activity.folderId)
                .collection(activity.folderId)
                .document(activity.isVersions ? activity.parentNoteId : activity.noteId);
        if (activity.isVersions) {
            noteRef = noteRef.collection("Versions").document(activity.noteId);
        }

        if (activity.isNew) {
            noteRef.set(new Note(activity.noteId, activity.getApplicationContext().getResources().getString(R.string.drawing_note_title), "", activity.userName, date,
                    "", "", "", "", "", imageUrl, "", "drawing", "", "", "", "",
                    activity.userId, 0, activity.folderId));
        } else {
            Map<String, Object> update = new HashMap<>();
            update.put("imageUrl", imageUrl);
            update.put("datePublished", date);
            update.put("viewType", "drawing");
            noteRef.update(update);
        }
    }
}
