/*
 * Holds one reply to a comment, identified by replyId and linked to both its parent comment and
 * the content item through commentId and contentId; all fields are set by the constructor and only
 * read afterwards.
 */
package com.dalrofen.note_ify.object;

public class CommentReply {

    private String replyId;

    private String reply;

    private String contentId;

    private String commentId;

    private long timeStamp;

    private String senderId;

    private int likes;

    /**
     * Leaves every string field null and timeStamp and likes at zero.
     */
    public CommentReply() {
    }

    public CommentReply(String replyId, String reply, String contentId, String commentId, long timeStamp, String senderId, int likes) {
        this.replyId = replyId;
        this.reply = reply;
        this.contentId = contentId;
        this.commentId = commentId;
        this.timeStamp = timeStamp;
        this.senderId = senderId;
        this.likes = likes;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReply() {
        return reply;
    }

    public String getContentId() {
        return contentId;
    }

    public String getCommentId() {
        return commentId;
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
