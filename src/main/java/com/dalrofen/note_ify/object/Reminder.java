/*
 * A reminder record that ties a note id and a folder id to a title, display time and date strings,
 * an epoch-millisecond trigger time and an int request code, and parcels these fields for passing
 * between components. BootCompleteReceiver reads these records through DatabaseRepository to
 * re-arm alarms. It uses dateTimeMillis to pick the ones still in the future and requestCode as
 * the PendingIntent request code.
 */
package com.dalrofen.note_ify.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Reminder implements Parcelable{
    /**
     * databaseId is neither written by writeToParcel nor read by the Parcel constructor, so a
     * Reminder rebuilt from a Parcel has databaseId 0 until setDatabaseId is called.
     */
    private int databaseId;

    // Data
    private String noteId;
    private String folderId;
    private String title;
    private String time;
    private String date;
    private long dateTimeMillis;
    /**
     * BootCompleteReceiver passes requestCode to PendingIntent.getBroadcast and also as the "id"
     * extra, which ReminderReceiver then uses as its notification id.
     */
    private int requestCode;

    public Reminder() {}

    public Reminder(String noteId, String folderId, String title, String time, String date, long dateTimeMillis, int requestCode) {
        this.noteId = noteId;
        this.folderId = folderId;
        this.title = title;
        this.time = time;
        this.date = date;
        this.dateTimeMillis = dateTimeMillis;
        this.requestCode = requestCode;
    }

    // Parcelable setup
    protected Reminder(Parcel in) {
        noteId = in.readString();
        folderId = in.readString();
        title = in.readString();
        time = in.readString();
        date = in.readString();
        dateTimeMillis = in.readLong();
        requestCode = in.readInt();
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    // Get
    public int getDatabaseId() {
        return databaseId;
    }
    public String getDate() {
        return date;
    }
    public long getDateTimeMillis() {
        return dateTimeMillis;
    }
    public String getFolderId() {
        return folderId;
    }
    public String getNoteId() {
        return noteId;
    }
    public int getRequestCode() {
        return requestCode;
    }
    public String getTime() {
        return time;
    }
    public String getTitle() {
        return title;
    }

    // Set
    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setDateTimeMillis(long dateTimeMillis) {
        this.dateTimeMillis = dateTimeMillis;
    }
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteId);
        dest.writeString(folderId);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(date);
        dest.writeLong(dateTimeMillis);
        dest.writeInt(requestCode);
    }
}
