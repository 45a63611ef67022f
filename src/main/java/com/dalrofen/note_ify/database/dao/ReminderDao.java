/*
 * Declares reminder storage calls: list all, insert, and fetch or delete one by note id.
 */
package com.dalrofen.note_ify.database.dao;

import com.dalrofen.note_ify.object.Reminder;

import java.util.List;

public interface ReminderDao {

    List<Reminder> getAllReminders();

    void insertReminder(Reminder reminder);

    Reminder getReminder(String noteId);

    void deleteReminder(String noteId);
}
