/*
 * Reports a failed image upload chain, whether the upload or the download URL request failed, with
 * a generic toast, and closes the activity's progress dialog.
 */
package com.dalrofen.note_ify;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class UploadFailureListener implements OnFailureListener {
    final ImageUploadTask imageUploadTask;

    UploadFailureListener(ImageUploadTask imageUploadTask) {
        this.imageUploadTask = imageUploadTask;
    }

    @Override
    public void onFailure(Exception e) {
        Toast.makeText(
                imageUploadTask.noteActivity.context,
                imageUploadTask.noteActivity.getResources().getString(R.string.toast_an_error_occurred),
                Toast.LENGTH_LONG
        ).show();
        // A failure also reaches UploadSuccessListener, which dismisses the same dialog;
        // dismissing a closed dialog does nothing.
        if (imageUploadTask.noteActivity.progressDialog != null) {
            imageUploadTask.noteActivity.progressDialog.dismiss();
        }
    }
}
