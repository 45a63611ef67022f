/*
 * A holder for a favourited note, with the same fields and getters as Note. It is filled either
 * field by field through the public fields or in one go through the long constructor. It has no
 * setters, so every change after construction goes through the fields.
 */
package com.dalrofen.note_ify.object;

/**
 * A favourited note as stored in Firestore (Users/{uid}/Favourites) and in favourites_table.
 * The DAO sets the public fields directly; the no-argument constructor is for Firestore.
 */
public class Favourite {
    /**
     * The constructor never sets this, so it stays 0 until the fields are set directly.
     */
    public int databaseId;
    public String noteId;
    public String title;
    public String description;
    public String author;
    public String datePublished;
    public String attachmentUrl;
    public String attachmentName;
    public String audioUrl;
    public String audioZipUrl;
    public String audioZipName;
    public String imageUrl;
    public String videoUrl;
    public String viewType;
    public String webViewType;
    public String tags;
    public String topic;
    public String category;
    public String owner;
    /**
     * The only fields besides databaseId that are numbers; every other value is kept as a String,
     * dates and tags included.
     */
    public int likes;
    public String folder;

    /**
     * Leaves every String null and both ints at 0 until the fields are filled.
     */
    public Favourite() {}

    /**
     * Takes every field except databaseId, in declaration order; mixing up two of the many String
     * arguments compiles but stores the values in the wrong fields.
     */
    public Favourite(String noteId, String title, String description, String author, String datePublished, String attachmentUrl, String attachmentName, String audioUrl, String audioZipUrl, String audioZipName, String imageUrl, String videoUrl, String viewType, String webViewType, String tags, String topic, String category, String owner, int likes, String folder) {
        this.noteId = noteId;
        this.title = title;
        this.description = description;
        this.author = author;
        this.datePublished = datePublished;
        this.attachmentUrl = attachmentUrl;
        this.attachmentName = attachmentName;
        this.audioUrl = audioUrl;
        this.audioZipUrl = audioZipUrl;
        this.audioZipName = audioZipName;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.viewType = viewType;
        this.webViewType = webViewType;
        this.tags = tags;
        this.topic = topic;
        this.category = category;
        this.owner = owner;
        this.likes = likes;
        this.folder = folder;
    }

    /**
     * Plain reads of the public fields; there are no matching setters, so writes go straight
     * through the fields.
     */
    public String getNoteId() {
        return noteId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioZipUrl() {
        return audioZipUrl;
    }

    public String getAudioZipName() {
        return audioZipName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getViewType() {
        return viewType;
    }

    public String getWebViewType() {
        return webViewType;
    }

    public String getTags() {
        return tags;
    }

    public String getTopic() {
        return topic;
    }

    public String getCategory() {
        return category;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * An int, so an unset count reads as 0, never null.
     */
    public int getLikes() {
        return likes;
    }

    public String getFolder() {
        return folder;
    }
}
