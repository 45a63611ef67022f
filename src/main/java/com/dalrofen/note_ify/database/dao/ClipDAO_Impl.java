/*
 * Stores clipboard entries, each a timestamp and a clip text, in clips_table through Room. The
 * constructor prepares an insert adapter and a delete adapter keyed by timestamp, and insert and
 * delete run these inside a transaction. The two reads each take a pooled query, walk a cursor
 * over the results, and release both in a finally block.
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

import com.dalrofen.note_ify.database.entity.ClipEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipDAO_Impl implements ClipDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClipEntity> __insertionAdapterOfClipEntity;

  private final EntityDeletionOrUpdateAdapter<ClipEntity> __deletionAdapterOfClipEntity;

  public ClipDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClipEntity = new EntityInsertionAdapter<ClipEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes any constraint conflict throw instead of replacing the row. The exception
        // leaves insert before setTransactionSuccessful, so the transaction rolls back.
        return "INSERT OR ABORT INTO `clips_table` (`timeStamp`,`clip`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipEntity value) {
        // timeStamp is bound to slot 1 and clip to slot 2, matching the column list above; a null
        // clip is stored as SQL NULL.
        stmt.bindLong(1, value.getTimeStamp());
        if (value.getClip() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClip());
        }
      }
    };
    this.__deletionAdapterOfClipEntity = new EntityDeletionOrUpdateAdapter<ClipEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the timestamp is bound, and the entity's clip text is ignored, so every row with
        // that timestamp is deleted.
        return "DELETE FROM `clips_table` WHERE `timeStamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipEntity value) {
        stmt.bindLong(1, value.getTimeStamp());
      }
    };
  }

  @Override
  public void insert(final ClipEntity clip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // a failing write leaves no partial change.
    try {
      __insertionAdapterOfClipEntity.insert(clip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ClipEntity clip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfClipEntity.handle(clip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClipEntity> getAllClips() {
    // Largest timestamp first: rows stamped 100, 300 and 200 come back as 300, 200 and 100.
    final String _sql = "SELECT * FROM clips_table ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfClip = CursorUtil.getColumnIndexOrThrow(_cursor, "clip");
      final List<ClipEntity> _result = new ArrayList<ClipEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClipEntity _item;
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpClip;
        _tmpClip = _cursor.getString(_cursorIndexOfClip);
        _item = new ClipEntity(_tmpTimeStamp,_tmpClip);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getTimeStamp(final String clip) {
    // No wildcards are added around the argument, so this compares the whole value while ignoring
    // ASCII case: "Hello" finds a stored "hello". Any % or _ inside the clip still act as LIKE
    // wildcards.
    final String _sql = "SELECT * FROM clips_table WHERE clips_table.clip LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (clip == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, clip);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Reads the first column of the first matching row. With no ORDER BY, which row comes first
      // among several matches is not fixed, and no match returns 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
