/*
 * Holds one reminder: ids of its note and folder, a title, time and date strings, a long date-time
 * value and an integer request code, all fixed at construction except the database id.
 */
package com.dalrofen.note_ify.database.entity;

public class ReminderEntity {

    /**
     * Reads 0 until setDatabaseId is called.
     */
    private int databaseId;
    private String noteId;
    private String folderId;
    private String title;
    private String time;
    private String date;
    /**
     * Nothing here derives it from, or checks it against, the time and date strings.
     */
    private long dateTimeMillis;
    private int requestCode;

    public ReminderEntity(String noteId, String folderId, String title, String time, String date, long dateTimeMillis, int requestCode) {

        this.noteId = noteId;
        this.folderId = folderId;
        this.title = title;
        this.time = time;
        this.date = date;
        this.dateTimeMillis = dateTimeMillis;
        this.requestCode = requestCode;
    }

    public void setDatabaseId(int databaseId) { this.databaseId = databaseId; }
    public int getDatabaseId() { return databaseId; }
    public String getNoteId() { return noteId; }
    public String getFolderId() { return folderId; }
    public String getTitle() { return title; }
    public String getTime() { return time; }
    public String getDate() { return date; }
    public long getDateTimeMillis() { return dateTimeMillis; }
    public int getRequestCode() { return requestCode; }

}
