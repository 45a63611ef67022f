package com.dalrofen.note_ify.database;

import androidx.room.j_2;
import androidx.room.l;
import androidx.room.s.f_2;

import com.dalrofen.note_ify.database.dao.ClipDao;
import com.dalrofen.note_ify.database.dao.ClipDaoImpl;
import com.dalrofen.note_ify.database.dao.FavouriteDao;
import com.dalrofen.note_ify.database.dao.FavouriteDaoImpl;
import com.dalrofen.note_ify.database.dao.NoteDao;
import com.dalrofen.note_ify.database.dao.NoteDaoImpl;
import com.dalrofen.note_ify.database.dao.RecentSearchDao;
import com.dalrofen.note_ify.database.dao.RecentSearchDaoImpl;
import com.dalrofen.note_ify.database.dao.ReminderDao;
import com.dalrofen.note_ify.database.dao.ReminderDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Each DAO getter below builds its DAO lazily, at most once per database object.
 */
@SuppressWarnings("unchecked")
public final class RoomDatabase_Impl extends RoomDatabase {
  /**
   * The DAO fields are volatile so that a DAO created by one thread is seen fully built by others
   * on the lock-free fast path in the getters.
   */
  private volatile NoteDao _noteDao;

  private volatile RecentSearchDao _recentSearchDao;

  private volatile ReminderDao _reminderDao;

  private volatile FavouriteDao _favouriteDao;

  private volatile ClipDao _clipDao;

  @Override
  protected b.r.a.c_2 g(androidx.room.a_2 config) {
    // The hash string passed at the end of this constructor call must stay identical to the one
    // inserted into room_master_table below.
    final l _openCallback = new l(config, new l.a_2(3) {
      @Override
      public void a(b.r.a.b_2 _db) {
        // Every column here must match the expected map in g() below in type, NOT NULL and primary
        // key, or the check there fails for this table.
        _db.W("CREATE TABLE IF NOT EXISTS `notes_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `title` TEXT, `description` TEXT, `author` TEXT, `datePublished` TEXT, `attachmentUrl` TEXT, `attachmentName` TEXT, `audioUrl` TEXT, `audioZipUrl` TEXT, `audioZipName` TEXT, `imageUrl` TEXT, `videoUrl` TEXT, `viewType` TEXT, `webViewType` TEXT, `tags` TEXT, `topic` TEXT, `category` TEXT, `owner` TEXT, `likes` INTEGER NOT NULL, `folder` TEXT)");
        // timeStamp is the whole primary key, so two rows with the same timeStamp cannot both be
        // stored.
        _db.W("CREATE TABLE IF NOT EXISTS `recent_searches_table` (`timeStamp` INTEGER NOT NULL, `searchTerm` TEXT, PRIMARY KEY(`timeStamp`))");
        _db.W("CREATE TABLE IF NOT EXISTS `reminder_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `folderId` TEXT, `title` TEXT, `time` TEXT, `date` TEXT, `dateTimeMillis` INTEGER NOT NULL, `requestCode` INTEGER NOT NULL)");
        // This table repeats the 21 columns of notes_table. Both tables are declared and checked
        // separately, so a column change must be made in both places to keep them alike.
        _db.W("CREATE TABLE IF NOT EXISTS `favourites_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `title` TEXT, `description` TEXT, `author` TEXT, `datePublished` TEXT, `attachmentUrl` TEXT, `attachmentName` TEXT, `audioUrl` TEXT, `audioZipUrl` TEXT, `audioZipName` TEXT, `imageUrl` TEXT, `videoUrl` TEXT, `viewType` TEXT, `webViewType` TEXT, `tags` TEXT, `topic` TEXT, `category` TEXT, `owner` TEXT, `likes` INTEGER NOT NULL, `folder` TEXT)");
        _db.W("CREATE TABLE IF NOT EXISTS `clips_table` (`timeStamp` INTEGER NOT NULL, `clip` TEXT, PRIMARY KEY(`timeStamp`))");
        _db.W("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE means a repeat run overwrites the one identity row
        // instead of adding a second.
        _db.W("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4b8ef4641496a402d96f339935f9e64')");
      }

      @Override
      public void b(b.r.a.b_2 _db) {
        // IF EXISTS makes an absent table no error. The tables are dropped before the elements of
        // g are handed the database.
        _db.W("DROP TABLE IF EXISTS `notes_table`");
        _db.W("DROP TABLE IF EXISTS `recent_searches_table`");
        _db.W("DROP TABLE IF EXISTS `reminder_table`");
        _db.W("DROP TABLE IF EXISTS `favourites_table`");
        _db.W("DROP TABLE IF EXISTS `clips_table`");
        // When g is null the callback loop is skipped entirely.
        if(RoomDatabase_Impl.this.g != null) {
          for(int _i = 0, _size = RoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(b.r.a.b_2 _db) {
        if(RoomDatabase_Impl.this.g != null) {
          for(int _i = 0, _size = RoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.r.a.b_2 _db) {
        // The database is stored in a before n() and the callbacks run, so they all run with it
        // already assigned.
        RoomDatabase_Impl.this.a = _db;
        RoomDatabase_Impl.this.n(_db);
        if(RoomDatabase_Impl.this.g != null) {
          for(int _i = 0, _size = RoomDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDatabase_Impl.this.g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(b.r.a.b_2 _db) {
      }

      @Override
      public void f(b.r.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.r.a.b_2 _db) {
        // Capacity 21 rounds up to a table of 32 with a resize threshold of 24, so the 21 columns
        // below fit without a resize.
        final HashMap<String, f_2.a_2> _columnsNotes = new HashMap<String, f_2.a_2>(21);
        _columnsNotes.put("databaseId", new f_2.a_2("databaseId", "INTEGER", true, 1, null, 1));
        _columnsNotes.put("noteId", new f_2.a_2("noteId", "TEXT", false, 0, null, 1));
        _columnsNotes.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsNotes.put("description", new f_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsNotes.put("author", new f_2.a_2("author", "TEXT", false, 0, null, 1));
        _columnsNotes.put("datePublished", new f_2.a_2("datePublished", "TEXT", false, 0, null, 1));
        _columnsNotes.put("attachmentUrl", new f_2.a_2("attachmentUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("attachmentName", new f_2.a_2("attachmentName", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioUrl", new f_2.a_2("audioUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioZipUrl", new f_2.a_2("audioZipUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioZipName", new f_2.a_2("audioZipName", "TEXT", false, 0, null, 1));
        _columnsNotes.put("imageUrl", new f_2.a_2("imageUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("videoUrl", new f_2.a_2("videoUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("viewType", new f_2.a_2("viewType", "TEXT", false, 0, null, 1));
        _columnsNotes.put("webViewType", new f_2.a_2("webViewType", "TEXT", false, 0, null, 1));
        _columnsNotes.put("tags", new f_2.a_2("tags", "TEXT", false, 0, null, 1));
        _columnsNotes.put("topic", new f_2.a_2("topic", "TEXT", false, 0, null, 1));
        _columnsNotes.put("category", new f_2.a_2("category", "TEXT", false, 0, null, 1));
        _columnsNotes.put("owner", new f_2.a_2("owner", "TEXT", false, 0, null, 1));
        // likes is the only non-key column flagged true, matching its NOT NULL in the CREATE TABLE
        // text.
        _columnsNotes.put("likes", new f_2.a_2("likes", "INTEGER", true, 0, null, 1));
        _columnsNotes.put("folder", new f_2.a_2("folder", "TEXT", false, 0, null, 1));
        // The foreign key and index sets are empty here and for every table below, matching the
        // CREATE TABLE text, which declares neither.
        final HashSet<f_2.b_2> _foreignKeysNotes = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesNotes = new HashSet<f_2.d_2>(0);
        final f_2 _infoNotes = new f_2("notes_table", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        final f_2 _existingNotes = f_2.a(_db, "notes_table");
        // The first table that differs stops the check and returns false with both descriptions.
        // The tables after it are not examined.
        if (!_infoNotes.equals(_existingNotes)) {
          return new l.b_2(false, "notes_table(com.dalrofen.note_ify.object.Note).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        final HashMap<String, f_2.a_2> _columnsRecentSearches = new HashMap<String, f_2.a_2>(2);
        _columnsRecentSearches.put("timeStamp", new f_2.a_2("timeStamp", "INTEGER", true, 1, null, 1));
        _columnsRecentSearches.put("searchTerm", new f_2.a_2("searchTerm", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysRecentSearches = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesRecentSearches = new HashSet<f_2.d_2>(0);
        final f_2 _infoRecentSearches = new f_2("recent_searches_table", _columnsRecentSearches, _foreignKeysRecentSearches, _indicesRecentSearches);
        final f_2 _existingRecentSearches = f_2.a(_db, "recent_searches_table");
        if (!_infoRecentSearches.equals(_existingRecentSearches)) {
          return new l.b_2(false, "recent_searches_table(com.dalrofen.note_ify.object.RecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearches + "\n"
                  + " Found:\n" + _existingRecentSearches);
        }
        final HashMap<String, f_2.a_2> _columnsReminder = new HashMap<String, f_2.a_2>(8);
        _columnsReminder.put("databaseId", new f_2.a_2("databaseId", "INTEGER", true, 1, null, 1));
        _columnsReminder.put("noteId", new f_2.a_2("noteId", "TEXT", false, 0, null, 1));
        _columnsReminder.put("folderId", new f_2.a_2("folderId", "TEXT", false, 0, null, 1));
        _columnsReminder.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsReminder.put("time", new f_2.a_2("time", "TEXT", false, 0, null, 1));
        _columnsReminder.put("date", new f_2.a_2("date", "TEXT", false, 0, null, 1));
        _columnsReminder.put("dateTimeMillis", new f_2.a_2("dateTimeMillis", "INTEGER", true, 0, null, 1));
        _columnsReminder.put("requestCode", new f_2.a_2("requestCode", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysReminder = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesReminder = new HashSet<f_2.d_2>(0);
        final f_2 _infoReminder = new f_2("reminder_table", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final f_2 _existingReminder = f_2.a(_db, "reminder_table");
        if (!_infoReminder.equals(_existingReminder)) {
          return new l.b_2(false, "reminder_table(com.dalrofen.note_ify.object.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
        final HashMap<String, f_2.a_2> _columnsFavourites = new HashMap<String, f_2.a_2>(21);
        _columnsFavourites.put("databaseId", new f_2.a_2("databaseId", "INTEGER", true, 1, null, 1));
        _columnsFavourites.put("noteId", new f_2.a_2("noteId", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("title", new f_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("description", new f_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("author", new f_2.a_2("author", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("datePublished", new f_2.a_2("datePublished", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("attachmentUrl", new f_2.a_2("attachmentUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("attachmentName", new f_2.a_2("attachmentName", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioUrl", new f_2.a_2("audioUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioZipUrl", new f_2.a_2("audioZipUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioZipName", new f_2.a_2("audioZipName", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("imageUrl", new f_2.a_2("imageUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("videoUrl", new f_2.a_2("videoUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("viewType", new f_2.a_2("viewType", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("webViewType", new f_2.a_2("webViewType", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("tags", new f_2.a_2("tags", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("topic", new f_2.a_2("topic", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("category", new f_2.a_2("category", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("owner", new f_2.a_2("owner", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("likes", new f_2.a_2("likes", "INTEGER", true, 0, null, 1));
        _columnsFavourites.put("folder", new f_2.a_2("folder", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysFavourites = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesFavourites = new HashSet<f_2.d_2>(0);
        final f_2 _infoFavourites = new f_2("favourites_table", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final f_2 _existingFavourites = f_2.a(_db, "favourites_table");
        if (!_infoFavourites.equals(_existingFavourites)) {
          return new l.b_2(false, "favourites_table(com.dalrofen.note_ify.object.Favourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        final HashMap<String, f_2.a_2> _columnsClips = new HashMap<String, f_2.a_2>(2);
        _columnsClips.put("timeStamp", new f_2.a_2("timeStamp", "INTEGER", true, 1, null, 1));
        _columnsClips.put("clip", new f_2.a_2("clip", "TEXT", false, 0, null, 1));
        final HashSet<f_2.b_2> _foreignKeysClips = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesClips = new HashSet<f_2.d_2>(0);
        final f_2 _infoClips = new f_2("clips_table", _columnsClips, _foreignKeysClips, _indicesClips);
        final f_2 _existingClips = f_2.a(_db, "clips_table");
        if (!_infoClips.equals(_existingClips)) {
          return new l.b_2(false, "clips_table(com.dalrofen.note_ify.object.Clip).\n"
                  + " Expected:\n" + _infoClips + "\n"
                  + " Found:\n" + _existingClips);
        }
        // Reached only when all five tables match what is expected.
        return new l.b_2(true, null);
      }
    }, "e4b8ef4641496a402d96f339935f9e64", "4dc7b70db292cce4ef452ba0cd37e9ee");
    // The open callback above is attached to this configuration, so its create, drop and check
    // code runs through the helper built from config.a.
    final b.r.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.r.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.r.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.r.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.g_2 f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must be the same five tables created in a() above.
    return new androidx.room.g_2(this, _shadowTablesMap, _viewTables, "notes_table","recent_searches_table","reminder_table","favourites_table","clips_table");
  }

  @Override
  public void d() {
    // The deletes sit between c() and s(). h() is in the finally block, so it runs even when a
    // delete throws.
    super.a();
    final b.r.a.b_2 _db = super.j().b();
    try {
      super.c();
      // The delete order does not matter because no foreign keys link these tables.
      _db.W("DELETE FROM `notes_table`");
      _db.W("DELETE FROM `recent_searches_table`");
      _db.W("DELETE FROM `reminder_table`");
      _db.W("DELETE FROM `favourites_table`");
      _db.W("DELETE FROM `clips_table`");
      super.s();
    } finally {
      super.h();
      _db.Z0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.J1()) {
        // VACUUM rebuilds the file so the space freed by the deletes is given back. It runs only
        // when J1() reports false.
        _db.W("VACUUM");
      }
    }
  }

  @Override
  public ClipDao clipDao() {
    // Once set, the DAO is returned without locking. Otherwise the field is checked again under
    // the lock, so concurrent first calls create one ClipDaoImpl, not two.
    if (_clipDao != null) {
      return _clipDao;
    } else {
      synchronized(this) {
        if(_clipDao == null) {
          _clipDao = new ClipDaoImpl(this);
        }
        return _clipDao;
      }
    }
  }

  @Override
  public NoteDao noteDao() {
    // Same double-checked creation as clipDao(): one NoteDaoImpl per database.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDaoImpl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public FavouriteDao favouriteDao() {
    // Same double-checked creation as clipDao(): one FavouriteDaoImpl per database.
    if (_favouriteDao != null) {
      return _favouriteDao;
    } else {
      synchronized(this) {
        if(_favouriteDao == null) {
          _favouriteDao = new FavouriteDaoImpl(this);
        }
        return _favouriteDao;
      }
    }
  }

  @Override
  public RecentSearchDao recentSearchDao() {
    // Same double-checked creation as clipDao(): one RecentSearchDaoImpl per database.
    if (_recentSearchDao != null) {
      return _recentSearchDao;
    } else {
      synchronized(this) {
        if(_recentSearchDao == null) {
          _recentSearchDao = new RecentSearchDaoImpl(this);
        }
        return _recentSearchDao;
      }
    }
  }

  @Override
  public ReminderDao reminderDao() {
    // Same double-checked creation as clipDao(): one ReminderDaoImpl per database.
    if (_reminderDao != null) {
      return _reminderDao;
    } else {
      synchronized(this) {
        if(_reminderDao == null) {
          _reminderDao = new ReminderDaoImpl(this);
        }
        return _reminderDao;
      }
    }
  }
}
