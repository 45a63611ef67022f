/*
 * Completes the image upload chain on the NoteActivity. On success it stores the download URL and
 * file name as the note's attachment and shows the name in the attachment view.
 */
package com.dalrofen.note_ify;

import android.net.Uri;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class UploadSuccessListener implements OnCompleteListener<Uri> {
    final ImageUploadTask imageUploadTask;

    UploadSuccessListener(ImageUploadTask imageUploadTask) {
        this.imageUploadTask = imageUploadTask;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            Uri downloadUri = task.getResult();
            String url = downloadUri.toString();
            imageUploadTask.noteActivity.attachmentUrl = url;
            imageUploadTask.noteActivity.attachmentName = imageUploadTask.fileName;
            imageUploadTask.noteActivity.attachmentView.setVisibility(View.VISIBLE);
            imageUploadTask.noteActivity.attachmentView.setText(imageUploadTask.fileName);
        }
        // Runs whatever the outcome, so the progress dialog closes even when the chain failed; in
        // that case only UploadFailureListener shows an error.
        if (imageUploadTask.noteActivity.progressDialog != null) {
            imageUploadTask.noteActivity.progressDialog.dismiss();
        }
    }
}
