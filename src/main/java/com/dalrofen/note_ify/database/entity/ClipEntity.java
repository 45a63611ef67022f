/*
 * Pairs a clip string with a long timestamp; both are fixed at construction and exposed only
 * through getters.
 */
package com.dalrofen.note_ify.database.entity;

public class ClipEntity {

    private long timeStamp;
    private String clip;

    public ClipEntity(long timeStamp, String clip) {
        this.timeStamp = timeStamp;
        this.clip = clip;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
    public String getClip() {
        return clip;
    }

}
