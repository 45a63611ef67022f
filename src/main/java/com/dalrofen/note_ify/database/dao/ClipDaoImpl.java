/*
 * Runs the clip operations against clips_table on the given RoomDatabase. The constructor prepares
 * one insert adapter and one delete adapter, and both are keyed on the clip's time stamp. Each
 * write runs inside its own transaction. Each read builds a pooled query, walks a cursor and frees
 * both in a finally block. Deletion matches rows by timeStamp alone, so the time stamp is what
 * ties a clip read back from getAllClips to the row it came from.
 */
package com.dalrofen.note_ify.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrofen.note_ify.object.Clip;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipDaoImpl implements ClipDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Clip> __insertionAdapterOfClip;

  private final EntityDeletionOrUpdateAdapter<Clip> __deletionAdapterOfClip;

  // The two adapters hold the SQL and the bind rules; they are built once here and reused by every
  // insertClip and deleteClip call.
  public ClipDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfClip = new EntityInsertionAdapter<Clip>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a table constraint throw, and insertClip's transaction
        // then rolls that insert back.
        return "INSERT OR ABORT INTO `clips_table` (`timeStamp`,`clip`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Clip value) {
        statement.bindLong(1, value.getTimeStamp());
        // A null clip text is written as SQL NULL through bindNull instead of going to bindString.
        if (value.getClip() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getClip());
        }
      }
    };
    this.__deletionAdapterOfClip = new EntityDeletionOrUpdateAdapter<Clip>(database) {
      @Override
      public String createQuery() {
        // Every row whose timeStamp equals the clip's is removed, so two clips saved with the same
        // time stamp are deleted together.
        return "DELETE FROM `clips_table` WHERE `timeStamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Clip value) {
        statement.bindLong(1, value.getTimeStamp());
      }
    };
  }

  @Override
  public long findTimeStampByClip(String clipText) {
    // LIKE with no wildcards added compares the whole text, ignoring ASCII case: "abc" finds a
    // stored "ABC". A % or _ inside clipText still acts as a wildcard.
    final String _sql = "SELECT * FROM clips_table WHERE clips_table.clip LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null clipText makes the LIKE test NULL, so no row matches and the method returns 0.
    if (clipText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clipText);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      long _result;
      if (_cursor.moveToFirst()) {
        // Only column 0 of the first matching row from SELECT * is read; any further matches are
        // ignored.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteClip(Clip clip) {
    __db.assertNotSuspendingTransaction();
    // The delete is committed only if handle returns; on an exception setTransactionSuccessful is
    // skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfClip.handle(clip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertClip(Clip clip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClip.insert(clip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Clip> getAllClips() {
    // Rows come newest first by timeStamp; an empty table yields an empty list.
    final String _sql = "SELECT * FROM clips_table ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once before the loop, so the table's column order does not
      // matter; a missing column throws here.
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfClip = CursorUtil.getColumnIndexOrThrow(_cursor, "clip");
      final List<Clip> _result = new ArrayList<Clip>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Clip _item;
        _item = new Clip();
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final String _tmpClip;
        _tmpClip = _cursor.getString(_cursorIndexOfClip);
        _item.setClip(_tmpClip);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
