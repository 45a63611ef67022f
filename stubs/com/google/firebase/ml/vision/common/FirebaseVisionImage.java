// Replacement for Firebase ML Vision text recognition: a plain stand-in that finds no text. Not the real SDK.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

/** An image to recognise text in. */
public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }
}
