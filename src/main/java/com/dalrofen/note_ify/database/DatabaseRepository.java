/*
 * Gives the rest of the app one object through which notes, favourites, recent searches, reminders
 * and clips are stored, read and removed. The constructor fetches the five DAOs once from the
 * shared RoomDatabase instance. Every method then passes its argument straight to one DAO call and
 * returns that call's result. Nothing is queued or moved to another thread, so each call runs
 * synchronously on the caller's thread, which RoomDatabase allows on the main thread through
 * allowMainThreadQueries().
 */
package com.dalrofen.note_ify.database;

import android.app.Application;

import com.dalrofen.note_ify.database.dao.ClipDao;
import com.dalrofen.note_ify.database.dao.FavouriteDao;
import com.dalrofen.note_ify.database.dao.NoteDao;
import com.dalrofen.note_ify.database.dao.RecentSearchDao;
import com.dalrofen.note_ify.database.dao.ReminderDao;
import com.dalrofen.note_ify.object.Clip;
import com.dalrofen.note_ify.object.Favourite;
import com.dalrofen.note_ify.object.Note;
import com.dalrofen.note_ify.object.RecentSearch;
import com.dalrofen.note_ify.object.Reminder;

import java.util.List;

public class DatabaseRepository {
    private final NoteDao noteDao;
    private final FavouriteDao favouriteDao;
    private final RecentSearchDao recentSearchDao;
    private final ReminderDao reminderDao;
    private final ClipDao clipDao;


    /**
     * Every repository built in the process receives DAOs from the same database object, because
     * getInstance() creates it only on the first call.
     */
    public DatabaseRepository(Application application) {
        RoomDatabase database = RoomDatabase.getInstance(application);
        noteDao = database.noteDao();
        recentSearchDao = database.recentSearchDao();
        reminderDao = database.reminderDao();
        favouriteDao = database.favouriteDao();
        clipDao = database.clipDao();
    }

    // DELETE -------------------------------------------------------------------------------------
    public void clearNotes() {
        noteDao.deleteAllNotes();
    }
    public void clearRecentSearches() {
        recentSearchDao.deleteAllRecentSearches();
    }
    public void clearFavourites() {
        favouriteDao.deleteAllFavourites();
    }

    //DELETE Recent Search
    public void deleteRecentSearch(RecentSearch recentSearch) {
        recentSearchDao.deleteRecentSearch(recentSearch);
    }

    //DELETE Reminder
    public void deleteReminder(String noteId) {
        // Reminders are removed by the note id they belong to, not by a Reminder object as
        // deleteRecentSearch() and deleteClip() take theirs.
        reminderDao.deleteReminder(noteId);
    }

    //DELETE Clip
    public void deleteClip(Clip clip) {
        clipDao.deleteClip(clip);
    }


    // INSERT -------------------------------------------------------------------------------------
    //INSERT Note
    public void addNote(Note note) {
        noteDao.insertNote(note);
    }

    //INSERT Recent Search
    public void addRecentSearch(RecentSearch recentSearch) {
        recentSearchDao.insertRecentSearch(recentSearch);
    }

    //INSERT Reminder
    public void addReminder(Reminder reminder) {
        reminderDao.insertReminder(reminder);
    }

    //INSERT Favourite
    public void addFavourite(Favourite favourite) {
        favouriteDao.insertFavourite(favourite);
    }

    //INSERT Clip
    public void addClip(Clip clip) {
        clipDao.insertClip(clip);
    }

    // GET ----------------------------------------------------------------------------------------
    //GET Note by searchTerm
    public List<Note> searchNotes(String searchTerm) {
        // The search term reaches the DAO exactly as given; any matching or wildcard handling is
        // left to that query.
        return noteDao.searchNotes(searchTerm);
    }

    //GET Favourites
    public List<Favourite> getFavourites() {
        return favouriteDao.getAllFavourites();
    }

    //GET Recent Searches
    public List<RecentSearch> getRecentSearches() {
        return recentSearchDao.getAllRecentSearches();
    }

    //GET Reminder
    public Reminder getReminder(String noteId) {
        // Looks a reminder up by note id, the same key that deleteReminder() takes.
        return reminderDao.getReminder(noteId);
    }

    //GET Reminders
    public List<Reminder> getReminders() {
        return reminderDao.getAllReminders();
    }

    //GET Clips
    public List<Clip> getClips() {
        return clipDao.getAllClips();
    }


    // FIND ---------------------------------------------------------------------------------------
    public long findTimeStampByClip(String clip) {
        // The DAO's timestamp for this text, unchanged.
        return clipDao.findTimeStampByClip(clip);
    }

    /**
     * Like findTimeStampByClip(), turns stored text back into the timeStamp that is the primary
     * key of its table, here recent_searches_table.
     */
    public long findTimeStampBySearchTerm(String searchTerm) {
        // The DAO's timestamp for this term, unchanged.
        return recentSearchDao.findTimeStampBySearchTerm(searchTerm);
    }
}
