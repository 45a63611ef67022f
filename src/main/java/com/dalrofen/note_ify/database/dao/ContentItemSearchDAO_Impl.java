/*
 * Keeps a searchable copy of content items in content_item_search_table and finds them by text.
 * Insert binds all 22 columns of an entity through a prepared adapter inside a transaction, and
 * deleteAll reuses one shared DELETE statement. Search binds the same term four times, runs the
 * query and rebuilds each row as an entity. Returned entities get their databaseId through
 * setDatabaseId, because the constructor takes every column except that one. Each query object and
 * cursor is released in a finally block, even when an exception is thrown.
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

import com.dalrofen.note_ify.database.entity.ContentItemSearchEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentItemSearchDAO_Impl implements ContentItemSearchDAO {
  private final RoomDatabase __db;

  // Holds the INSERT text and the mapping of each entity field to its placeholder; insert uses it
  // for one entity per call.
  private final EntityInsertionAdapter<ContentItemSearchEntity> __insertionAdapterOfContentItemSearchEntity;

  // A single compiled DELETE statement shared across calls. deleteAll must acquire it before use
  // and release it afterwards so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContentItemSearchDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentItemSearchEntity = new EntityInsertionAdapter<ContentItemSearchEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a databaseId of 0 into NULL, so an entity whose id is 0 is inserted with
        // NULL in that column. Any other id, say 7, is written as 7.
        return "INSERT OR ABORT INTO `content_item_search_table` (`databaseId`,`noteId`,`title`,`description`,`author`,`datePublished`,`attachmentUrl`,`attachmentName`,`audioUrl`,`audioZipUrl`,`audioZipName`,`imageUrl`,`videoUrl`,`viewType`,`webViewType`,`tags`,`topic`,`category`,`owner`,`likes`,`directory`,`folder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentItemSearchEntity value) {
        // Placeholder positions follow the column list in the query: databaseId is 1 and folder is
        // 22. Adding or reordering a column means shifting every later index.
        stmt.bindLong(1, value.getDatabaseId());
        // Each absent string is bound as SQL NULL, since the string bind calls reject null.
        if (value.getNoteId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNoteId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthor());
        }
        if (value.getDatePublished() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDatePublished());
        }
        if (value.getAttachmentUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAttachmentUrl());
        }
        if (value.getAttachmentName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAttachmentName());
        }
        if (value.getAudioUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAudioUrl());
        }
        if (value.getAudioZipUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAudioZipUrl());
        }
        if (value.getAudioZipName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAudioZipName());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVideoUrl());
        }
        if (value.getViewType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getViewType());
        }
        if (value.getWebViewType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getWebViewType());
        }
        if (value.getTags() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTags());
        }
        if (value.getTopic() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTopic());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCategory());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getOwner());
        }
        // likes has no null branch; it is bound as an integer and read back with getInt in search.
        stmt.bindLong(20, value.getLikes());
        if (value.getDirectory() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDirectory());
        }
        if (value.getFolder() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFolder());
        }
      }
    };
    // The statement has no placeholders, so the same compiled statement serves every call
    // unchanged.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM content_item_search_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ContentItemSearchEntity searchContentItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentItemSearchEntity.insert(searchContentItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and handed back only after it
    // ends, in the finally block, so a failed delete still frees it for the next caller.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement; on an empty table it simply affects zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ContentItemSearchEntity> search(final String search) {
    // Substring match of the search term against title, description, author and tags
    final String _sql = "SELECT * FROM content_item_search_table WHERE content_item_search_table.title LIKE '%' || ? || '%' OR content_item_search_table.description LIKE '%' || ? || '%' OR content_item_search_table.author LIKE '%' || ? || '%' OR content_item_search_table.tags LIKE '%' || ? || '%' COLLATE NOCASE";
    // Four slots, one for each ? in the query, even though all four receive the same term.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null term binds NULL in every slot. '%' || NULL || '%' is NULL, and LIKE against NULL is
    // never true, so search(null) returns an empty list.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The SQL wraps the term in % on both sides, so "note" matches a title such as "Footnotes"
      // or tags containing "notebook". Any % or _ typed in the term act as wildcards too.
      _statement.bindString(_argIndex, search);
    }
    // Slot 2 is matched against description, slot 3 against author and slot 4 against tags, and
    // each needs its own bind of the same value.
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 3;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 4;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read in full below before the finally block closes it and returns the pooled
    // query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column therefore
      // throws immediately rather than on each row, and the column order of SELECT * does not
      // matter.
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
      final int _cursorIndexOfDirectory = CursorUtil.getColumnIndexOrThrow(_cursor, "directory");
      final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
      // Presized to the row count; no matches give an empty list, never null.
      final List<ContentItemSearchEntity> _result = new ArrayList<ContentItemSearchEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and does not run
      // at all when nothing matched.
      while(_cursor.moveToNext()) {
        final ContentItemSearchEntity _item;
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpDatePublished;
        _tmpDatePublished = _cursor.getString(_cursorIndexOfDatePublished);
        final String _tmpAttachmentUrl;
        _tmpAttachmentUrl = _cursor.getString(_cursorIndexOfAttachmentUrl);
        final String _tmpAttachmentName;
        _tmpAttachmentName = _cursor.getString(_cursorIndexOfAttachmentName);
        final String _tmpAudioUrl;
        _tmpAudioUrl = _cursor.getString(_cursorIndexOfAudioUrl);
        final String _tmpAudioZipUrl;
        _tmpAudioZipUrl = _cursor.getString(_cursorIndexOfAudioZipUrl);
        final String _tmpAudioZipName;
        _tmpAudioZipName = _cursor.getString(_cursorIndexOfAudioZipName);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        final String _tmpViewType;
        _tmpViewType = _cursor.getString(_cursorIndexOfViewType);
        final String _tmpWebViewType;
        _tmpWebViewType = _cursor.getString(_cursorIndexOfWebViewType);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        final String _tmpTopic;
        _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpOwner;
        _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        final int _tmpLikes;
        _tmpLikes = _cursor.getInt(_cursorIndexOfLikes);
        final String _tmpDirectory;
        _tmpDirectory = _cursor.getString(_cursorIndexOfDirectory);
        final String _tmpFolder;
        _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
        // The argument order must match the constructor exactly. All of them except likes are
        // strings, so swapping two string columns would still compile but would silently mix up
        // the fields.
        _item = new ContentItemSearchEntity(_tmpNoteId,_tmpTitle,_tmpDescription,_tmpAuthor,_tmpDatePublished,_tmpAttachmentUrl,_tmpAttachmentName,_tmpAudioUrl,_tmpAudioZipUrl,_tmpAudioZipName,_tmpImageUrl,_tmpVideoUrl,_tmpViewType,_tmpWebViewType,_tmpTags,_tmpTopic,_tmpCategory,_tmpOwner,_tmpLikes,_tmpDirectory,_tmpFolder);
        final int _tmpDatabaseId;
        // Set after construction; without this call the returned entities would not carry their
        // stored row key.
        _tmpDatabaseId = _cursor.getInt(_cursorIndexOfDatabaseId);
        _item.setDatabaseId(_tmpDatabaseId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the query object to Room's pool
      // only once nothing reads from it.
      _cursor.close();
      _statement.release();
    }
  }
}
