/*
 * Uploads one local file to a storage reference and wires up the chain that fetches its download
 * URL and reports the outcome to the held NoteActivity. The three listeners read the fields set
 * here.
 */
package com.dalrofen.note_ify;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;

class ImageUploadTask implements Runnable {
    final StorageReference storageRef;
    final Uri fileUri;
    final String fileName;
    final NoteActivity noteActivity;

    ImageUploadTask(NoteActivity noteActivity, StorageReference storageRef, Uri fileUri, String fileName) {
        this.noteActivity = noteActivity;
        this.storageRef = storageRef;
        this.fileUri = fileUri;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            storageRef.putFile(fileUri)
                    .continueWithTask(new DownloadUrlContinuation(this))
                    .addOnCompleteListener(new UploadSuccessListener(this))
                    .addOnFailureListener(new UploadFailureListener(this));
        } catch (Exception e) {
            // Only errors thrown while starting the chain land here; upload or URL failures arrive
            // later through the listeners.
            e.printStackTrace();
        }
    }
}
