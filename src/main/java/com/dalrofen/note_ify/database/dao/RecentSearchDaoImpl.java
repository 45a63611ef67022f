/*
 * Keeps recent search terms in recent_searches_table through the given RoomDatabase. An insert
 * adapter writes the time stamp and the term, a delete adapter removes rows by time stamp, and a
 * shared statement empties the table. Each write runs in its own transaction. Reads use a pooled
 * query and a cursor, and both are freed in finally. The time stamp is the only key used to remove
 * a single search.
 */
package com.dalrofen.note_ify.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrofen.note_ify.object.RecentSearch;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentSearchDaoImpl implements RecentSearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RecentSearch> __insertionAdapterOfRecentSearch;

  private final EntityDeletionOrUpdateAdapter<RecentSearch> __deletionAdapterOfRecentSearch;

  // Compiled once and lent out for each deleteAllRecentSearches call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecentSearches;

  public RecentSearchDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfRecentSearch = new EntityInsertionAdapter<RecentSearch>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a table constraint throw, and insertRecentSearch's
        // transaction then rolls it back.
        return "INSERT OR ABORT INTO `recent_searches_table` (`timeStamp`,`searchTerm`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentSearch value) {
        statement.bindLong(1, value.getTimeStamp());
        // A null search term is written as SQL NULL through bindNull.
        if (value.getSearchTerm() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSearchTerm());
        }
      }
    };
    this.__deletionAdapterOfRecentSearch = new EntityDeletionOrUpdateAdapter<RecentSearch>(database) {
      @Override
      public String createQuery() {
        // Every row with an equal timeStamp is removed, so two searches saved with the same time
        // stamp are deleted together.
        return "DELETE FROM `recent_searches_table` WHERE `timeStamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecentSearch value) {
        statement.bindLong(1, value.getTimeStamp());
      }
    };
    this.__preparedStmtOfDeleteAllRecentSearches = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_searches_table";
        return _query;
      }
    };
  }

  @Override
  public List<RecentSearch> getAllRecentSearches() {
    // Newest searches come first by timeStamp; an empty table gives an empty list.
    final String _sql = "SELECT * FROM recent_searches_table ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Both indexes are found by name once, so column order does not matter; a missing column
      // throws.
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfSearchTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "searchTerm");
      final List<RecentSearch> _result = new ArrayList<RecentSearch>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentSearch _item;
        _item = new RecentSearch();
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        _item.setTimeStamp(_tmpTimeStamp);
        final String _tmpSearchTerm;
        _tmpSearchTerm = _cursor.getString(_cursorIndexOfSearchTerm);
        _item.setSearchTerm(_tmpSearchTerm);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAllRecentSearches() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, on success or failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecentSearches.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecentSearches.release(_stmt);
    }
  }

  @Override
  public long findTimeStampBySearchTerm(String searchTerm) {
    // The term is used as the whole LIKE pattern, ignoring ASCII case: "Java" finds a stored
    // "java". A % or _ in searchTerm still acts as a wildcard.
    final String _sql = "SELECT * FROM recent_searches_table WHERE recent_searches_table.searchTerm LIKE ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null term makes the LIKE test NULL, so no row matches and 0 is returned.
    if (searchTerm == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchTerm);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      long _result;
      if (_cursor.moveToFirst()) {
        // Only column 0 of the first matching row from SELECT * is read; 0 is returned when
        // nothing matches.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteRecentSearch(RecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this search's time stamp; the row count it returns is not used.
      __deletionAdapterOfRecentSearch.handle(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRecentSearch(RecentSearch recentSearch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert commits only if this call returns; on an exception endTransaction rolls it
      // back.
      __insertionAdapterOfRecentSearch.insert(recentSearch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
