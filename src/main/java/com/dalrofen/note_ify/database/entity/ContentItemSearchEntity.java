/*
 * Carries one content item's details as a plain value object for search: twenty-one values are
 * fixed by the constructor, plus a numeric database id that is the only field settable afterwards.
 * Every getter returns its stored value unchanged, with no checks or defaults, so nulls passed in
 * come back as null.
 */
package com.dalrofen.note_ify.database.entity;

public class ContentItemSearchEntity {

    /**
     * Not set by the constructor, so it reads 0 until setDatabaseId is called; an object read
     * before then reports 0 as its id.
     */
    private int databaseId;
    private String noteId;
    private String title;
    private String description;
    private String author;
    /**
     * Kept as text exactly as given; nothing here parses or checks it as a date.
     */
    private String datePublished;
    private String attachmentUrl;
    private String attachmentName;
    private String audioUrl;
    private String audioZipUrl;
    private String audioZipName;
    private String imageUrl;
    private String videoUrl;
    private String viewType;
    private String webViewType;
    /**
     * Tags arrive as one string rather than a list, and nothing here splits them.
     */
    private String tags;
    private String topic;
    private String category;
    private String owner;
    /**
     * Primitive int, so unlike the other fields it cannot be null; it holds whatever count the
     * caller passed.
     */
    private int likes;
    private String directory;
    private String folder;

    /**
     * Arguments are positional and twenty of them are Strings, so swapping two still compiles but
     * stores values in the wrong fields; callers must follow this exact order, which matches the
     * field list above. The database id is not among them.
     */
    public ContentItemSearchEntity(String noteId, String title, String description, String author, String datePublished, String attachmentUrl, String attachmentName, String audioUrl, String audioZipUrl, String audioZipName, String imageUrl, String videoUrl, String viewType, String webViewType, String tags, String topic, String category, String owner, int likes, String directory, String folder) {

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
        this.directory = directory;
        this.folder = folder;
    }

    public void setDatabaseId(int databaseId) { this.databaseId = databaseId; }
    public int getDatabaseId() { return databaseId; }
    public String getNoteId() { return noteId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getAuthor() { return author; }
    public String getDatePublished() { return datePublished; }
    public String getAttachmentUrl() { return attachmentUrl; }
    public String getAttachmentName() { return attachmentName; }
    public String getAudioUrl() { return audioUrl; }
    public String getAudioZipUrl() { return audioZipUrl; }
    public String getAudioZipName() { return audioZipName; }
    public String getImageUrl() { return imageUrl; }
    public String getVideoUrl() { return videoUrl; }
    public String getViewType() { return viewType; }
    public String getWebViewType() { return webViewType; }
    public String getTags() { return tags; }
    public String getTopic() { return topic; }
    public String getCategory() { return category; }
    public String getOwner() { return owner; }
    public int getLikes() { return likes; }
    public String getDirectory() { return directory; }
    public String getFolder() { return folder; }

}
