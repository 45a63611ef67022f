package com.dalrofen.note_ify.actions;

/**
 * Implemented by the screens that open ReminderDialog. The dialog hands back the label text of a
 * reminder it has set, so the screen can keep it across recreation.
 */
public interface ReminderCallback {
    void onReminderSet(String reminderText);
}
