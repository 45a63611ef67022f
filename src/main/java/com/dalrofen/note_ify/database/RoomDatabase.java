package com.dalrofen.note_ify.database;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

import com.dalrofen.note_ify.database.dao.ClipDao;
import com.dalrofen.note_ify.database.dao.FavouriteDao;
import com.dalrofen.note_ify.database.dao.NoteDao;
import com.dalrofen.note_ify.database.dao.RecentSearchDao;
import com.dalrofen.note_ify.database.dao.ReminderDao;

public abstract class RoomDatabase extends j_2 {
    /**
     * Synchronized so two threads cannot both see instance as null and build two databases. The
     * application context is used so the shared instance never keeps an Activity alive.
     */
    public static synchronized RoomDatabase getInstance(Context context) {
        if (instance == null) {
            j_2.a_2 builder = i_2.a(context.getApplicationContext(),
                            RoomDatabase.class, "room_database");
            builder.e();
            builder.c();
            instance = (RoomDatabase) builder.d();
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
