/*
 * Gives callers one object for reaching five DAOs of the note database: indexed content items,
 * recent searches, reminders, favourites and clipboard entries. The constructor gets the database
 * for the given Application and keeps each DAO in a field. Every public method then makes a single
 * call on one of those DAOs and returns its result unchanged. Nothing here adds threading, caching
 * or merging, so each call runs on the caller's thread and reflects the database at that moment.
 */
package com.dalrofen.note_ify.database;

import android.app.Application;

import com.dalrofen.note_ify.database.dao.ClipDAO;
import com.dalrofen.note_ify.database.dao.ContentItemSearchDAO;
import com.dalrofen.note_ify.database.dao.FavouritesDAO;
import com.dalrofen.note_ify.database.dao.RecentSearchesDAO;
import com.dalrofen.note_ify.database.dao.ReminderDAO;
import com.dalrofen.note_ify.database.entity.ClipEntity;
import com.dalrofen.note_ify.database.entity.ContentItemSearchEntity;
import com.dalrofen.note_ify.database.entity.FavouriteEntity;
import com.dalrofen.note_ify.database.entity.RecentSearchesEntity;
import com.dalrofen.note_ify.database.entity.ReminderEntity;

import java.util.List;

/**
 * Centralised access to the DAOs of the note database
 */
public class Repository {

    private ContentItemSearchDAO contentItemSearchDAO;
    private RecentSearchesDAO recentSearchesDAO;
    private ReminderDAO reminderDAO;
    private FavouritesDAO favouritesDAO;
    private ClipDAO clipDAO;

    /**
     * Each DAO is fetched once here and held for the Repository's lifetime, so later calls do not
     * look them up again.
     */
    public Repository(Application application) {
        NoteDatabase database = NoteDatabase.getInstance(application);
        contentItemSearchDAO = database.contentItemSearchDAO();
        recentSearchesDAO = database.recentSearchesDAO();
        reminderDAO = database.reminderDAO();
        favouritesDAO = database.favouritesDAO();
        clipDAO = database.clipDAO();
    }

    // ContentItemSearch database operations
    public void insert(ContentItemSearchEntity entity) {
        contentItemSearchDAO.insert(entity);
    }
    public void deleteAllSearchContentItems() {
        contentItemSearchDAO.deleteAll();
    }
    public List<ContentItemSearchEntity> searchAllContentItems(String search) {
        return contentItemSearchDAO.search(search);
    }

    // RecentSearches database operations
    public void insert(RecentSearchesEntity entity) {
        recentSearchesDAO.insert(entity);
    }
    public void delete(RecentSearchesEntity entity) {
        recentSearchesDAO.delete(entity);
    }
    public void deleteAllRecentSearches() {
        recentSearchesDAO.deleteAll();
    }
    public List<RecentSearchesEntity> getRecentSearches() {
        return recentSearchesDAO.getAll();
    }
    // Get timestamp of search element from database if it exists
    public long getTimeStamp(String search) {
        return recentSearchesDAO.getTimeStamp(search);
    }

    // Reminder database operations
    public void insert(ReminderEntity entity) {
        reminderDAO.insert(entity);
    }
    /**
     * Reminders are removed by the id of the note they belong to rather than by entity, so the
     * caller needs only that id.
     */
    public void deleteReminderById(String noteId) {
        reminderDAO.deleteById(noteId);
    }
    /**
     * Returns one reminder for the note id; what comes back when there are none or several is left
     * to the DAO.
     */
    public ReminderEntity searchRemindersById(String noteId) {
        return reminderDAO.searchById(noteId);
    }
    public List<ReminderEntity> getAllReminders() {
        return reminderDAO.getAll();
    }

    // Favourites database operations
    public void insert(FavouriteEntity entity) {
        favouritesDAO.insert(entity);
    }
    public void deleteAllFavourites() {
        favouritesDAO.deleteAll();
    }
    public List<FavouriteEntity> getAllFavourites() {
        return favouritesDAO.getAll();
    }

    // Clipboard database operations
    public void insert(ClipEntity entity) {
        clipDAO.insert(entity);
    }
    /**
     * ClipDAO_Impl deletes by timestamp alone, so every stored clip sharing this entity's
     * timestamp is removed along with it.
     */
    public void delete(ClipEntity entity) {
        clipDAO.delete(entity);
    }
    public List<ClipEntity> getAllClips() {
        return clipDAO.getAllClips();
    }
    // Get timestamp of clip element from database if exists, else 0
    public long getClipTimeStamp(String search) {
        return clipDAO.getTimeStamp(search);
    }
}
