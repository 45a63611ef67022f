package com.dalrofen.note_ify.object;

/**
 * One clipboard text kept in clips_table, keyed by the time it was stored.
 */
public class Clip {
    private long timeStamp;
    private String clip;

    public Clip() {}

    public long getTimeStamp() {
        return timeStamp;
    }
    public String getClip() {
        return clip;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    public void setClip(String clip) {
        this.clip = clip;
    }
}
