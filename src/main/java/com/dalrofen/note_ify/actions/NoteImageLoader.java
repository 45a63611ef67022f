/*
 * Shows a note image in an ImageView, using a cached PNG from the private Images directory when
 * one exists. Otherwise it loads the URL for display and, in a separate request, downloads the
 * image to write that cache file. The file name comes from AppUtils.imageFileName(imageUrl) plus
 * ".png", the same name NoteExporter.shareNote uses to attach the image.
 */
package com.dalrofen.note_ify.actions;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalrofen.note_ify.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Loads a note image into an ImageView, keeping a local copy of it
public class NoteImageLoader {

    private final Context context;
    private final String imageUrl;
    private final ImageView target;
    /**
     * Display width in pixels. A height of 0 keeps the aspect ratio, and onlyScaleDown leaves
     * images that are already narrower at their own size.
     */
    private final int targetWidth;

    public NoteImageLoader(Context context, String imageUrl, ImageView target, int targetWidth) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.target = target;
        this.targetWidth = targetWidth;
    }

    public void loadImage() {
        // A null or empty URL loads nothing and leaves the ImageView unchanged.
        if (imageUrl != null && !imageUrl.equals("")) {
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("Images", Context.MODE_PRIVATE);
            File imagePath = new File(directory, AppUtils.imageFileName(imageUrl) + ".png");
            if (imagePath.exists()) {
                // Loads image from local storage
                RequestCreator requestCreator = Picasso.get().load(imagePath);
                requestCreator.resize(targetWidth, 0);
                requestCreator.onlyScaleDown();
                requestCreator.into(target);
            } else {
                // Display and caching are separate requests, and the cached copy is the full
                // decoded bitmap rather than the resized one.
                RequestCreator requestCreator = Picasso.get().load(imageUrl);
                requestCreator.resize(targetWidth, 0);
                requestCreator.onlyScaleDown();
                requestCreator.into(target);

                // Stores image in local storage
                com.squareup.picasso.Target storageTarget = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        File myImageFile = new File(directory, AppUtils.imageFileName(imageUrl) + ".png");
                        FileOutputStream fos = null;
                        boolean saved = false;
                        try {
                            fos = new FileOutputStream(myImageFile);
                            // PNG ignores the quality value; compress returns false when the
                            // bitmap could not be written.
                            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                saved = false;
                                e.printStackTrace();
                            }
                            // A partly written file is deleted, so the exists check above never
                            // picks up a broken cache entry.
                            if (!saved) {
                                myImageFile.delete();
                            }
                        }
                    }

                    // On failure nothing is written, so the next call tries the network again.
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                Picasso.get().load(imageUrl).into(storageTarget);
                // Picasso holds targets only weakly. Keeping this one in the view's tag stops it
                // from being collected before the bitmap arrives.
                target.setTag(storageTarget);
            }
        }
    }
}
