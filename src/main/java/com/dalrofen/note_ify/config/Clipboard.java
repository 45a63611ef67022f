/*
 * Keeps a history of copied text in the app database and returns it as plain strings. Each
 * getClips call saves the current clipboard text to the repository, moving an existing entry to
 * the current time instead of duplicating it, then reloads every stored clip. The repository is
 * built from the application context, so any Context can create this class.
 */
package com.dalrofen.note_ify.config;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dalrofen.note_ify.database.Repository;
import com.dalrofen.note_ify.database.entity.ClipEntity;

import java.util.ArrayList;
import java.util.List;

public class Clipboard {

    private ClipboardManager clipboardManager;
    private Repository repository;

    public Clipboard(Context context){
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        repository = new Repository((Application) context.getApplicationContext());
    }

    // stores the current clipboard text (refreshing its timestamp if already stored) and returns all stored clips
    public ArrayList<String> getClips(){
        ArrayList<String> clips = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        ClipData clipData = clipboardManager.getPrimaryClip();

        if(clipData!=null){
            // Only the first item of the primary clip counts; when it has no text, nothing is
            // stored but the history is still returned.
            ClipData.Item item = clipData.getItemAt(0);
            if(item!=null){
                if (item.getText()!=null){
                    String clip = item.getText().toString();

                    // Stored clip texts are gathered first so the check below compares text
                    // content rather than entity objects.
                    List<ClipEntity> clipEntityList = repository.getAllClips();
                    for (ClipEntity clipEntity : clipEntityList) {
                        strings.add(clipEntity.getClip());
                    }
                    // Empty text is never inserted as a new clip.
                    if (!strings.contains(clip) && !clip.equals("")) {
                        ClipEntity newClip = new ClipEntity(System.currentTimeMillis(), clip);
                        repository.insert(newClip);
                    } else if (strings.contains(clip)) {
                        // delete clip
                        long timeStamp = repository.getClipTimeStamp(clip);
                        // The old row is deleted through an entity rebuilt from its stored
                        // timestamp and text, and then a copy stamped with the current time is
                        // inserted, so the clip moves to now instead of being stored twice.
                        ClipEntity toDelete = new ClipEntity(timeStamp, clip);
                        repository.delete(toDelete);
                        // add current time as timestamp
                        ClipEntity updateClip = new ClipEntity(System.currentTimeMillis(), clip);
                        repository.insert(updateClip);
                    }
                }
            }
        }
        // Read after any insert or delete, so the returned list already includes this call's
        // change, in the order the repository gives.
        List<ClipEntity> clipEntityList = repository.getAllClips();
        for (ClipEntity clipEntity : clipEntityList) {
            clips.add(clipEntity.getClip());
        }

        return clips;
    }




}
