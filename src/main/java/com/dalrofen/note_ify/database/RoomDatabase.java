/*
 * Declares the app's Room database with its five DAO accessors and hands out one shared instance
 * of it. getInstance() builds the database on its first call and returns the same object
 * afterwards; synchronized keeps two threads from building it twice.
 */
package com.dalrofen.note_ify.database;

import android.content.Context;

import androidx.room.Room;

import com.dalrofen.note_ify.database.dao.ClipDao;
import com.dalrofen.note_ify.database.dao.FavouriteDao;
import com.dalrofen.note_ify.database.dao.NoteDao;
import com.dalrofen.note_ify.database.dao.RecentSearchDao;
import com.dalrofen.note_ify.database.dao.ReminderDao;

public abstract class RoomDatabase extends androidx.room.RoomDatabase {
    public static synchronized RoomDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the static instance holds no reference to a
            // shorter-lived context such as an Activity.
            Builder<RoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                            RoomDatabase.class, "room_database");
            builder.fallbackToDestructiveMigration();
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
        return instance;
    }
    private static RoomDatabase instance;
    public abstract NoteDao noteDao();
    public abstract FavouriteDao favouriteDao();
    public abstract RecentSearchDao recentSearchDao();
    public abstract ReminderDao reminderDao();
    public abstract ClipDao clipDao();
}
