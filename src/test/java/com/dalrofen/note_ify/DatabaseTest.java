/*
 * Checks DatabaseRepository round trips against the Room database built on the Robolectric
 * application. Each row kind is written and read back, search looks only at title and description,
 * and reminders are found and deleted by note id. Each test makes its own repository. Favourites
 * and recent searches are cleared before use, and reminders and clips are read from the end of
 * their lists, so earlier rows don't change the checks.
 */
package com.dalrofen.note_ify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrofen.note_ify.database.DatabaseRepository;
import com.dalrofen.note_ify.object.Clip;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.RecentSearch;
import com.dalrofen.note_ify.object.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local database (room_database) through DatabaseRepository, created as the app creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Builds a Note with fixed values for the unused fields; likes 3 and folder "Notebook" are
     * checked after the round trip.
     */
    private static Note note(String noteId, String title, String description) {
        return new Note(noteId, title, description, "me", "2024-01-01", "", "", "", "", "", "", "",
                "text", "html", "", "", "", "owner", 3, "Notebook");
    }

    /**
     * Looks for the id among all results, so other notes that match the term don't affect the
     * answer.
     */
    private static boolean hasNote(List<Note> notes, String noteId) {
        for (Note n : notes) {
            if (noteId.equals(n.getNoteId())) return true;
        }
        return false;
    }

    @Test
    public void storesAndReadsBackEachKindOfRow() {
        DatabaseRepository db = new DatabaseRepository(RuntimeEnvironment.getApplication());

        db.addNote(note("n1", "Zanzibar trip", "milk and bread"));
        // "Zanzibar" is distinctive, so the first match is taken to be this note.
        Note stored = db.searchNotes("Zanzibar").get(0);
        assertEquals("n1", stored.getNoteId());
        assertEquals("milk and bread", stored.getDescription());
        assertEquals(3, stored.getLikes());
        assertEquals("Notebook", stored.getFolder());

        db.clearFavourites();
        db.addFavourite(new Favourite("f1", "Fav", "body", "me", "2024-01-02", "", "", "", "", "", "", "",
                "text", "html", "", "", "", "owner", 0, "Work"));
        List<Favourite> favourites = db.getFavourites();
        assertEquals(1, favourites.size());
        assertEquals("Fav", favourites.get(0).getTitle());
        assertEquals("Work", favourites.get(0).getFolder());

        db.clearRecentSearches();
        db.addRecentSearch(new RecentSearch(1000L, "groceries"));
        assertEquals("groceries", db.getRecentSearches().get(0).getSearchTerm());
        // The stored time stamp is looked up again by its search term.
        assertEquals(1000L, db.findTimeStampBySearchTerm("groceries"));

        db.addReminder(new Reminder("n1", "Notebook", "Shopping", "10:00", "2030-01-01", 1893492000000L, 1234567));
        List<Reminder> reminders = db.getReminders();
        // The newest reminder is taken from the end of the list.
        Reminder reminder = reminders.get(reminders.size() - 1);
        assertEquals("Shopping", reminder.getTitle());
        assertEquals(1893492000000L, reminder.getDateTimeMillis());
        assertEquals(1234567, reminder.getRequestCode());

        Clip clip = new Clip();
        clip.setTimeStamp(2000L);
        clip.setClip("copied text");
        db.addClip(clip);
        // The clip's time stamp is found again by its text.
        assertEquals(2000L, db.findTimeStampByClip("copied text"));
        List<Clip> clips = db.getClips();
        assertEquals("copied text", clips.get(clips.size() - 1).getClip());
    }

    @Test
    public void searchNotesMatchesPartOfTitleOrDescriptionOnly() {
        DatabaseRepository db = new DatabaseRepository(RuntimeEnvironment.getApplication());
        db.addNote(note("s1", "Holiday packing", "sunscreen and towels"));

        assertTrue(hasNote(db.searchNotes("packing"), "s1"));
        assertTrue(hasNote(db.searchNotes("screen"), "s1"));
        // "Notebook" is only the folder and "owner" only another field, so search must not match
        // those columns.
        assertEquals(false, hasNote(db.searchNotes("Notebook"), "s1"));
        assertEquals(false, hasNote(db.searchNotes("owner"), "s1"));
    }

    @Test
    public void reminderIsFoundAndDeletedByNoteId() {
        DatabaseRepository db = new DatabaseRepository(RuntimeEnvironment.getApplication());
        db.addReminder(new Reminder("r1", "Notebook", "Call", "09:00", "2030-02-02", 1896000000000L, 11));
        db.addReminder(new Reminder("r2", "Notebook", "Write", "10:00", "2030-02-03", 1896100000000L, 22));

        assertEquals("Call", db.getReminder("r1").getTitle());
        db.deleteReminder("r1");
        // After deletion, getReminder gives null for that id, and the other reminder stays.
        assertNull(db.getReminder("r1"));
        assertEquals("Write", db.getReminder("r2").getTitle());
    }
}
