package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrofen.note_ify.ContentImageActivity;
import com.dalrofen.note_ify.ContentVideoActivity;
import com.dalrofen.note_ify.HandWritingActivity;
import com.dalrofen.note_ify.ListActivity;
import com.dalrofen.note_ify.object.Note;

/**
 * Opens a stored note in the screen for its view type: a drawing in HandWritingActivity, a list in
 * ListActivity, a note with a video in ContentVideoActivity and any other note in
 * ContentImageActivity. The extras are the ones those screens read.
 */
public class NoteSaver {

    private final Context context;

    public NoteSaver(Context context) {
        this.context = context;
    }

    /**
     * startedBySearch tells the screen it was opened from outside the folder list (search, widget,
     * reminder). isVersions and parentNoteId mark a version of the note parentNoteId.
     */
    public void openNote(Note note, String folderId, boolean startedBySearch, boolean isVersions, String parentNoteId) {
        Intent intent;
        String viewType = note.getViewType() != null ? note.getViewType() : "";

        switch (viewType) {
            case "drawing":
                intent = new Intent(context, HandWritingActivity.class);
                intent.putExtra("noteId", note.getNoteId());
                intent.putExtra("imageUrl", note.getImageUrl());
                intent.putExtra("folderId", folderId);
                break;
            case "list":
                intent = new Intent(context, ListActivity.class);
                intent.putExtra("headerImageDownloadUrl", note.getImageUrl());
                intent.putExtra("noteId", note.getNoteId());
                intent.putExtra("folderId", folderId);
                intent.putExtra("title", note.getTitle());
                break;
            default:
                if (viewType.equals("video")) {
                    intent = new Intent(context, ContentVideoActivity.class);
                } else {
                    intent = new Intent(context, ContentImageActivity.class);
                }
                intent.putExtra("noteId", note.getNoteId());
                intent.putExtra("title", note.getTitle());
                intent.putExtra("description", note.getDescription());
                intent.putExtra("author", note.getAuthor());
                intent.putExtra("datePublished", note.getDatePublished());
                intent.putExtra("attachmentUrl", note.getAttachmentUrl());
                intent.putExtra("attachmentName", note.getAttachmentName());
                intent.putExtra("audioUrl", note.getAudioUrl());
                intent.putExtra("audioZipUrl", note.getAudioZipUrl());
                intent.putExtra("audioZipName", note.getAudioZipName());
                intent.putExtra("imageUrl", note.getImageUrl());
                intent.putExtra("videoUrl", note.getVideoUrl());
                intent.putExtra("viewType", note.getViewType());
                intent.putExtra("webViewType", note.getWebViewType());
                intent.putExtra("tags", note.getTags());
                intent.putExtra("topic", note.getTopic());
                intent.putExtra("category", note.getCategory());
                intent.putExtra("owner", note.getOwner());
                intent.putExtra("likes", note.getLikes());
                intent.putExtra("folderId", folderId);
                break;
        }

        intent.putExtra("startedBySearch", startedBySearch);
        intent.putExtra("isVersions", isVersions);
        intent.putExtra("parentNoteId", parentNoteId);

        // The widget and the reminder receiver call this with a non-activity context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
