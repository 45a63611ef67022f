/*
 * Keeps a history of copied text in the local database and returns it. Each call to getClipHistory
 * reads the system clipboard's first item, stores that text or refreshes its stored timestamp,
 * then reads back every stored clip.
 */
package com.dalrofen.note_ify.actions;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Clip;

import java.util.ArrayList;
import java.util.List;

/**
 * Clip history kept in the local database's clips table.
 */
public class ClipboardHelper {

    private final ClipboardManager clipboardManager;
    private final DatabaseRepository repository;

    public ClipboardHelper(Context context) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        repository = new DatabaseRepository((Application) context.getApplicationContext());
    }

    // stores the current clipboard text (refreshing its timestamp if already stored) and returns all stored clips, newest first
    public ArrayList<String> getClipHistory() {
        ArrayList<String> clips = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        ClipData clipData = clipboardManager.getPrimaryClip();

        if (clipData != null) {
            // Only the first item of the clip is read; an item whose text is null, such as a bare
            // URI, is skipped.
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                if (item.getText() != null) {
                    String clip = item.getText().toString();

                    List<Clip> clipList = repository.getClips();
                    for (Clip storedClip : clipList) {
                        strings.add(storedClip.getClip());
                    }
                    // Empty text is never added, and text already stored is never added again, so
                    // each text keeps one row.
                    if (!strings.contains(clip) && !clip.equals("")) {
                        repository.addClip(newClip(System.currentTimeMillis(), clip));
                    } else if (strings.contains(clip)) {
                        // delete clip
                        long timeStamp = repository.findTimeStampByClip(clip);
                        // The stored row is found by its old timestamp and replaced with one
                        // stamped now, so the clip counts as just copied.
                        repository.deleteClip(newClip(timeStamp, clip));
                        // add current time as timestamp
                        repository.addClip(newClip(System.currentTimeMillis(), clip));
                    }
                }
            }
        }
        // The list is read after the write, so it includes the current clipboard text.
        List<Clip> clipList = repository.getClips();
        for (Clip storedClip : clipList) {
            clips.add(storedClip.getClip());
        }

        return clips;
    }

    private static Clip newClip(long timeStamp, String text) {
        Clip clip = new Clip();
        clip.setTimeStamp(timeStamp);
        clip.setClip(text);
        return clip;
    }
}
