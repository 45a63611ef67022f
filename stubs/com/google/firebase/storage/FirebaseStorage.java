// Replacement for Firebase Storage (a server): uploaded bytes kept in the app's files (files/firebase-storage/<path>), with file: download Uris. Not the real SDK.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The place for a slash-separated path ("Users/u1/Images"). */
    public StorageReference getReference(String location) {
        return new StorageReference(this, StorageReference.normalize(location));
    }

    /** files/firebase-storage under the running application's files directory. */
    File root() {
        return new File(context().getFilesDir(), "firebase-storage");
    }

    /** The application of this process, as android.app.ActivityThread knows it. */
    Context context() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context for Firebase Storage", e);
        }
        if (context == null) {
            throw new IllegalStateException("No application context for Firebase Storage");
        }
        return context;
    }
}
