/*
 * Turns a finished file upload into a request for the stored file's download URL, the second step
 * of the image upload chain.
 */
package com.dalrofen.note_ify;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

class DownloadUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final ImageUploadTask imageUploadTask;

    DownloadUrlContinuation(ImageUploadTask imageUploadTask) {
        this.imageUploadTask = imageUploadTask;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            // Rethrowing fails the chained task with the upload's own exception, so the URL
            // request is skipped.
            throw task.getException();
        }
        return imageUploadTask.storageRef.getDownloadUrl();
    }
}
