/*
 * Deletes the files inside the app's private "Images" and "Documents" directories whenever it
 * receives a broadcast.
 */
package com.dalrofen.note_ify.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.File;

public class FileDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Delete images
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // getDir creates the directory when it is absent, and File.delete removes a subdirectory
        // only if it is empty.
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);

        for (File file : directory.listFiles()) {
            file.delete();
        }

        // Delete documents
        directory = cw.getDir("Documents", Context.MODE_PRIVATE);

        for (File file : directory.listFiles()) {
            file.delete();
        }
    }
}
