/*
 * Maps Reminder objects to rows of reminder_table and back through Room's SQLite wrappers. Inserts
 * go through an insertion adapter that binds the eight columns in query order. Deletes reuse one
 * shared prepared statement keyed by noteId, acquired per call and released afterwards. Both reads
 * walk a cursor and build each Reminder through one row reader that looks up every column by name.
 * Every method first asserts it is not inside a suspending transaction before touching the
 * database.
 */
package com.dalrofen.note_ify.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrofen.note_ify.object.Reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed ReminderDao. getReminder and deleteReminder match on the reminder's noteId. Reads
 * block the calling thread, and each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderDaoImpl implements ReminderDao {
  // The one database that every statement, query and transaction in this class runs on.
  private final RoomDatabase __db;

  // Builds the INSERT once and binds a Reminder's fields into it for each insert.
  private final EntityInsertionAdapter<Reminder> __insertionAdapterOfReminder;

  // One compiled DELETE shared between calls: deleteReminder acquires it, binds the noteId and
  // must release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteReminder;

  public ReminderDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfReminder = new EntityInsertionAdapter<Reminder>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign the id of a Reminder left at databaseId 0.
        return "INSERT OR ABORT INTO `reminder_table` (`databaseId`,`noteId`,`folderId`,`title`,`time`,`date`,`dateTimeMillis`,`requestCode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Binds by position, matching the eight placeholders in createQuery. Each String field is
      // bound as SQL NULL when it is null, because bindString can't take null.
      @Override
      public void bind(SupportSQLiteStatement statement, Reminder value) {
        // A databaseId of 0 becomes NULL through nullif, so SQLite picks a new id; a databaseId of
        // 5 is stored as 5. Under OR ABORT, reusing an existing id makes the insert throw.
        statement.bindLong(1, value.getDatabaseId());
        if (value.getNoteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getNoteId());
        }
        if (value.getFolderId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getFolderId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTitle());
        }
        if (value.getTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTime());
        }
        if (value.getDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getDate());
        }
        // dateTimeMillis and requestCode are primitives, so they are always bound and never NULL.
        statement.bindLong(7, value.getDateTimeMillis());
        statement.bindLong(8, value.getRequestCode());
      }
    };
    this.__preparedStmtOfDeleteReminder = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reminder_table WHERE noteId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertReminder(Reminder reminder) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, endTransaction runs without setTransactionSuccessful, so the transaction
    // is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReminder.insert(reminder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every reminder with this noteId, not just one. A null noteId binds NULL, and "noteId =
  // NULL" matches no row in SQL, so nothing is deleted.
  @Override
  public void deleteReminder(String noteId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReminder.acquire();
    int _argIndex = 1;
    if (noteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, noteId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in the finally block hands the statement back even when the delete fails, so the
      // next call can acquire it.
      __preparedStmtOfDeleteReminder.release(_stmt);
    }
  }

  @Override
  public List<Reminder> getAllReminders() {
    final String _sql = "SELECT * FROM reminder_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count up front; an empty table gives an empty list.
      final List<Reminder> _result = new ArrayList<Reminder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__readReminder(_cursor));
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Reminder getReminder(String noteId) {
    // With several reminders for one note, the first row comes back; with none, null.
    final String _sql = "SELECT * FROM reminder_table WHERE noteId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null noteId never matches, because "= NULL" is not true in SQL, so the method returns
    // null.
    if (noteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, noteId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        return __readReminder(_cursor);
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the cursor's current row. getColumnIndexOrThrow throws if a column is missing from the
  // result. Columns that hold NULL come back as null Strings, or as 0 for the numeric columns.
  private Reminder __readReminder(Cursor _cursor) {
    final Reminder _item = new Reminder();
    _item.setDatabaseId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "databaseId")));
    _item.setNoteId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "noteId")));
    _item.setFolderId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "folderId")));
    _item.setTitle(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")));
    _item.setTime(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "time")));
    _item.setDate(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "date")));
    _item.setDateTimeMillis(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimeMillis")));
    _item.setRequestCode(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "requestCode")));
    return _item;
  }
}
