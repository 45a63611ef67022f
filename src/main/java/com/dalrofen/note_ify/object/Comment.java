/*
 * Holds one comment on a content item (its id, the content's id, text, timestamp, sender id and
 * like count), filled once by the constructor and read through getters, as no setters exist.
 */
package com.dalrofen.note_ify.object;

public class Comment {

    private String commentId;

    private String contentId;

    private String comment;

    private long timeStamp;

    private String senderId;

    private int likes;

    public Comment() {
    }

    /**
     * Takes contentId before commentId, the reverse of the field order, so two swapped id strings
     * would compile but mix up the ids.
     */
    public Comment(String contentId, String commentId, String comment, long timeStamp, String senderId, int likes) {
        this.contentId = contentId;
        this.commentId = commentId;
        this.comment = comment;
        this.timeStamp = timeStamp;
        this.senderId = senderId;
        this.likes = likes;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getComment() {
        return comment;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public int getLikes() {
        return likes;
    }
}
