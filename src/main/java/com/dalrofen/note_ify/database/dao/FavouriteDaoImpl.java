/*
 * Stores and reads Favourite rows in favourites_table through the given RoomDatabase. The
 * constructor builds an insert adapter that maps the 21 fields of a Favourite onto 21 columns by
 * position. It also builds a shared statement that empties the table. Each write runs in its own
 * transaction. getAllFavourites copies every column back by name into a new Favourite, so the bind
 * order and the read-back names must both stay in step with the column list whenever a field
 * changes.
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

import com.dalrofen.note_ify.object.Favourite;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouriteDaoImpl implements FavouriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Favourite> __insertionAdapterOfFavourite;

  // One compiled DELETE statement, lent out by acquire and returned by release inside
  // deleteAllFavourites.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFavourites;

  // Both helpers are created once per DAO instance and shared by all later calls.
  public FavouriteDaoImpl(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfFavourite = new EntityInsertionAdapter<Favourite>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a databaseId of 0 into NULL, so a favourite still holding the default
        // 0 does not store 0 as its id; with databaseId 7, 7 is stored. The 21 placeholders follow
        // the column list in order.
        return "INSERT OR ABORT INTO `favourites_table` (`databaseId`,`noteId`,`title`,`description`,`author`,`datePublished`,`attachmentUrl`,`attachmentName`,`audioUrl`,`audioZipUrl`,`audioZipName`,`imageUrl`,`videoUrl`,`viewType`,`webViewType`,`tags`,`topic`,`category`,`owner`,`likes`,`folder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Favourite value) {
        // Bind positions 1 to 21 must match the column list above: databaseId is position 1, likes
        // is 20 and folder is 21.
        statement.bindLong(1, value.databaseId);
        // Each text field that is null is written as SQL NULL through bindNull; the other text
        // fields go through bindString.
        if (value.noteId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.noteId);
        }
        if (value.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.title);
        }
        if (value.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.description);
        }
        if (value.author == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.author);
        }
        if (value.datePublished == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.datePublished);
        }
        if (value.attachmentUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.attachmentUrl);
        }
        if (value.attachmentName == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.attachmentName);
        }
        if (value.audioUrl == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.audioUrl);
        }
        if (value.audioZipUrl == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.audioZipUrl);
        }
        if (value.audioZipName == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.audioZipName);
        }
        if (value.imageUrl == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.imageUrl);
        }
        if (value.videoUrl == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.videoUrl);
        }
        if (value.viewType == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.viewType);
        }
        if (value.webViewType == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.webViewType);
        }
        if (value.tags == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.tags);
        }
        if (value.topic == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.topic);
        }
        if (value.category == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.category);
        }
        if (value.owner == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, value.owner);
        }
        // likes is numeric and is bound with bindLong, with no null branch.
        statement.bindLong(20, value.likes);
        if (value.folder == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.folder);
        }
      }
    };
    this.__preparedStmtOfDeleteAllFavourites = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every favourite row is removed.
        final String _query = "DELETE FROM favourites_table";
        return _query;
      }
    };
  }

  @Override
  public List<Favourite> getAllFavourites() {
    // Sorted by datePublished descending. That field is bound as a string, so values stored as
    // text compare character by character: "9" ranks above "10".
    final String _sql = "SELECT * FROM favourites_table ORDER BY datePublished DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name before any row is read, so the SELECT * column
      // order does not matter; a renamed or missing column throws here.
      final int _cursorIndexOfDatabaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "databaseId");
      final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfDatePublished = CursorUtil.getColumnIndexOrThrow(_cursor, "datePublished");
      final int _cursorIndexOfAttachmentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUrl");
      final int _cursorIndexOfAttachmentName = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentName");
      final int _cursorIndexOfAudioUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioUrl");
      final int _cursorIndexOfAudioZipUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audioZipUrl");
      final int _cursorIndexOfAudioZipName = CursorUtil.getColumnIndexOrThrow(_cursor, "audioZipName");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "viewType");
      final int _cursorIndexOfWebViewType = CursorUtil.getColumnIndexOrThrow(_cursor, "webViewType");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      // Capacity is set to the row count so the list does not grow while filling; with no rows the
      // loop never runs and an empty list is returned.
      final List<Favourite> _result = new ArrayList<Favourite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favourite _item;
        _item = new Favourite();
        // Each column is copied into the matching field of a fresh Favourite, the same 21 fields
        // the insert adapter writes.
        _item.databaseId = _cursor.getInt(_cursorIndexOfDatabaseId);
        _item.noteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.author = _cursor.getString(_cursorIndexOfAuthor);
        _item.datePublished = _cursor.getString(_cursorIndexOfDatePublished);
        _item.attachmentUrl = _cursor.getString(_cursorIndexOfAttachmentUrl);
        _item.attachmentName = _cursor.getString(_cursorIndexOfAttachmentName);
        _item.audioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
        _item.audioZipUrl = _cursor.getString(_cursorIndexOfAudioZipUrl);
        _item.audioZipName = _cursor.getString(_cursorIndexOfAudioZipName);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.viewType = _cursor.getString(_cursorIndexOfViewType);
        _item.webViewType = _cursor.getString(_cursorIndexOfWebViewType);
        _item.tags = _cursor.getString(_cursorIndexOfTags);
        _item.topic = _cursor.getString(_cursorIndexOfTopic);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.owner = _cursor.getString(_cursorIndexOfOwner);
        _item.likes = _cursor.getInt(_cursorIndexOfLikes);
        _item.folder = _cursor.getString(_cursorIndexOfFolder);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so a failed read still frees both.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAllFavourites() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released after endTransaction,
    // so it goes back on both success and failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFavourites.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned by executeUpdateDelete but not used.
      _stmt.executeUpdateDelete();
      // This line is reached only if the delete did not throw; without it endTransaction would
      // roll the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFavourites.release(_stmt);
    }
  }

  @Override
  public void insertFavourite(Favourite favourite) {
    // Checks that the call is not made inside a suspending transaction before a blocking one is
    // opened.
    __db.assertNotSuspendingTransaction();
    // The insert commits only if insert returns normally. Any exception rolls it back in
    // endTransaction.
    __db.beginTransaction();
    try {
      // INSERT OR ABORT throws here when the row breaks a table constraint.
      __insertionAdapterOfFavourite.insert(favourite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
