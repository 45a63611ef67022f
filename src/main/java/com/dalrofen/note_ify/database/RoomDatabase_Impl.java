/*
 * Implements the database declared in RoomDatabase: it creates, drops and checks the five tables
 * and hands out DAO objects bound to this instance. createOpenHelper() wires a RoomOpenHelper
 * delegate into the SQLite helper, so table creation, destructive rebuild on a version change and
 * schema checks run when the database file is opened. createInvalidationTracker() registers the
 * same table names so writes to them can be observed, and clearAllTables() empties them all in one
 * transaction. Each DAO getter builds its object once, lazily, and caches it in a volatile field.
 */
package com.dalrofen.note_ify.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
 * Room.databaseBuilder() in RoomDatabase produces an object of this class, so the abstract DAO
 * methods declared there resolve to the getters below.
 */
@SuppressWarnings("unchecked")
public final class RoomDatabase_Impl extends RoomDatabase {
  /**
   * Each DAO field is volatile so a thread reading it outside the lock in its getter sees a fully
   * built object.
   */
  private volatile NoteDao _noteDao;

  private volatile RecentSearchDao _recentSearchDao;

  private volatile ReminderDao _reminderDao;

  private volatile FavouriteDao _favouriteDao;

  private volatile ClipDao _clipDao;

  /**
   * Builds the helper through which the database file is opened; the delegate below decides what
   * happens on create, upgrade, open and validation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 3 is the schema version; when the file on disk has another version and no migration exists,
    // the fallbackToDestructiveMigration() setting leads to dropAllTables() followed by
    // createAllTables().
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column here must match the expected map in onValidateSchema() below in type, NOT NULL and primary
        // key, or the check there fails for this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `title` TEXT, `description` TEXT, `author` TEXT, `datePublished` TEXT, `attachmentUrl` TEXT, `attachmentName` TEXT, `audioUrl` TEXT, `audioZipUrl` TEXT, `audioZipName` TEXT, `imageUrl` TEXT, `videoUrl` TEXT, `viewType` TEXT, `webViewType` TEXT, `tags` TEXT, `topic` TEXT, `category` TEXT, `owner` TEXT, `likes` INTEGER NOT NULL, `folder` TEXT)");
        // timeStamp is the primary key here, so no two recent searches can share a timestamp;
        // clips_table below is built the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_searches_table` (`timeStamp` INTEGER NOT NULL, `searchTerm` TEXT, PRIMARY KEY(`timeStamp`))");
        // Reminders, like notes and favourites, are keyed by an auto-incremented databaseId, so
        // noteId carries no uniqueness constraint and may repeat across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `folderId` TEXT, `title` TEXT, `time` TEXT, `date` TEXT, `dateTimeMillis` INTEGER NOT NULL, `requestCode` INTEGER NOT NULL)");
        // favourites_table repeats the notes_table column list exactly; a column added to one is
        // not added to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites_table` (`databaseId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `noteId` TEXT, `title` TEXT, `description` TEXT, `author` TEXT, `datePublished` TEXT, `attachmentUrl` TEXT, `attachmentName` TEXT, `audioUrl` TEXT, `audioZipUrl` TEXT, `audioZipName` TEXT, `imageUrl` TEXT, `videoUrl` TEXT, `viewType` TEXT, `webViewType` TEXT, `tags` TEXT, `topic` TEXT, `category` TEXT, `owner` TEXT, `likes` INTEGER NOT NULL, `folder` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `clips_table` (`timeStamp` INTEGER NOT NULL, `clip` TEXT, PRIMARY KEY(`timeStamp`))");
        // room_master_table stores the identity string that is also passed to RoomOpenHelper after
        // this delegate; a later open compares the two to tell whether the file matches this
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row, overwriting it when the tables are
        // recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4b8ef4641496a402d96f339935f9e64')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS makes an absent table no error. The tables are dropped before the callbacks in
        // mCallbacks are handed the database.
        _db.execSQL("DROP TABLE IF EXISTS `notes_table`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_searches_table`");
        _db.execSQL("DROP TABLE IF EXISTS `reminder_table`");
        _db.execSQL("DROP TABLE IF EXISTS `favourites_table`");
        _db.execSQL("DROP TABLE IF EXISTS `clips_table`");
        // When mCallbacks is null the callback loop is skipped entirely.
        if(RoomDatabase_Impl.this.mCallbacks != null) {
          // The size is read once before the loop, so callbacks added while it runs are not
          // visited.
          for(int _i = 0, _size = RoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) RoomDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Gives each registered callback a chance to act on a database that was just created.
        if(RoomDatabase_Impl.this.mCallbacks != null) {
          for(int _i = 0, _size = RoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) RoomDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored in mDatabase before internalInitInvalidationTracker() and the callbacks run, so they all run with it
        // already assigned.
        RoomDatabase_Impl.this.mDatabase = _db;
        // Starts change tracking on this connection for the tables listed in
        // createInvalidationTracker().
        RoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if(RoomDatabase_Impl.this.mCallbacks != null) {
          for(int _i = 0, _size = RoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((androidx.room.RoomDatabase.Callback) RoomDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration runs; none of the five tables created above
        // is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called by RoomOpenHelper to check that the tables on disk match the descriptions below; a
      // false result stops the database from being used and reports the message.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 21 matches the number of columns put below. In each Column the boolean
        // marks NOT NULL and the next number is the column's position in the primary key, 0 when
        // it is not part of it; databaseId is the only key column.
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(21);
        _columnsNotes.put("databaseId", new TableInfo.Column("databaseId", "INTEGER", true, 1, null, 1));
        _columnsNotes.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0, null, 1));
        _columnsNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsNotes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsNotes.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsNotes.put("datePublished", new TableInfo.Column("datePublished", "TEXT", false, 0, null, 1));
        _columnsNotes.put("attachmentUrl", new TableInfo.Column("attachmentUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("attachmentName", new TableInfo.Column("attachmentName", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioZipUrl", new TableInfo.Column("audioZipUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("audioZipName", new TableInfo.Column("audioZipName", "TEXT", false, 0, null, 1));
        _columnsNotes.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, 1));
        _columnsNotes.put("viewType", new TableInfo.Column("viewType", "TEXT", false, 0, null, 1));
        _columnsNotes.put("webViewType", new TableInfo.Column("webViewType", "TEXT", false, 0, null, 1));
        _columnsNotes.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsNotes.put("topic", new TableInfo.Column("topic", "TEXT", false, 0, null, 1));
        _columnsNotes.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
        _columnsNotes.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, 1));
        // likes is the only NOT NULL column apart from the key, mirroring likes INTEGER NOT NULL
        // in notes_table.
        _columnsNotes.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsNotes.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes_table", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        // TableInfo.read() describes the table as it exists in the file; equals() compares it with
        // the expected description, so a differing type, nullability or key fails the check.
        final TableInfo _existingNotes = TableInfo.read(_db, "notes_table");
        if (!_infoNotes.equals(_existingNotes)) {
          // The first mismatching table ends the check and the tables after it are not read; the
          // message names the table and entity and prints both descriptions.
          return new RoomOpenHelper.ValidationResult(false, "notes_table(com.dalrofen.note_ify.object.Note).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        // Recent searches expect two columns, timeStamp as the NOT NULL key at position 1 and
        // searchTerm nullable.
        final HashMap<String, TableInfo.Column> _columnsRecentSearches = new HashMap<String, TableInfo.Column>(2);
        _columnsRecentSearches.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 1, null, 1));
        _columnsRecentSearches.put("searchTerm", new TableInfo.Column("searchTerm", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentSearches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentSearches = new TableInfo("recent_searches_table", _columnsRecentSearches, _foreignKeysRecentSearches, _indicesRecentSearches);
        // The same read-and-compare step is repeated for every table in turn.
        final TableInfo _existingRecentSearches = TableInfo.read(_db, "recent_searches_table");
        if (!_infoRecentSearches.equals(_existingRecentSearches)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_searches_table(com.dalrofen.note_ify.object.RecentSearch).\n"
                  + " Expected:\n" + _infoRecentSearches + "\n"
                  + " Found:\n" + _existingRecentSearches);
        }
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(8);
        _columnsReminder.put("databaseId", new TableInfo.Column("databaseId", "INTEGER", true, 1, null, 1));
        _columnsReminder.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0, null, 1));
        _columnsReminder.put("folderId", new TableInfo.Column("folderId", "TEXT", false, 0, null, 1));
        _columnsReminder.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsReminder.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
        _columnsReminder.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        // dateTimeMillis and requestCode are the only NOT NULL columns of reminder_table besides
        // databaseId, matching their INTEGER NOT NULL definition above.
        _columnsReminder.put("dateTimeMillis", new TableInfo.Column("dateTimeMillis", "INTEGER", true, 0, null, 1));
        _columnsReminder.put("requestCode", new TableInfo.Column("requestCode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminder = new TableInfo("reminder_table", _columnsReminder, _foreignKeysReminder, _indicesReminder);
        final TableInfo _existingReminder = TableInfo.read(_db, "reminder_table");
        if (!_infoReminder.equals(_existingReminder)) {
          return new RoomOpenHelper.ValidationResult(false, "reminder_table(com.dalrofen.note_ify.object.Reminder).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
        // favourites_table expects exactly the same 21 columns as notes_table.
        final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(21);
        _columnsFavourites.put("databaseId", new TableInfo.Column("databaseId", "INTEGER", true, 1, null, 1));
        _columnsFavourites.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("datePublished", new TableInfo.Column("datePublished", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("attachmentUrl", new TableInfo.Column("attachmentUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("attachmentName", new TableInfo.Column("attachmentName", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioZipUrl", new TableInfo.Column("audioZipUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("audioZipName", new TableInfo.Column("audioZipName", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("viewType", new TableInfo.Column("viewType", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("webViewType", new TableInfo.Column("webViewType", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("topic", new TableInfo.Column("topic", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, 1));
        _columnsFavourites.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsFavourites.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavourites = new TableInfo("favourites_table", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final TableInfo _existingFavourites = TableInfo.read(_db, "favourites_table");
        if (!_infoFavourites.equals(_existingFavourites)) {
          return new RoomOpenHelper.ValidationResult(false, "favourites_table(com.dalrofen.note_ify.object.Favourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        final HashMap<String, TableInfo.Column> _columnsClips = new HashMap<String, TableInfo.Column>(2);
        _columnsClips.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 1, null, 1));
        _columnsClips.put("clip", new TableInfo.Column("clip", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClips = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClips = new TableInfo("clips_table", _columnsClips, _foreignKeysClips, _indicesClips);
        final TableInfo _existingClips = TableInfo.read(_db, "clips_table");
        if (!_infoClips.equals(_existingClips)) {
          return new RoomOpenHelper.ValidationResult(false, "clips_table(com.dalrofen.note_ify.object.Clip).\n"
                  + " Expected:\n" + _infoClips + "\n"
                  + " Found:\n" + _existingClips);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e4b8ef4641496a402d96f339935f9e64", "4dc7b70db292cce4ef452ba0cd37e9ee");
    // The open callback above is attached to this configuration, so its create, drop and check
    // code runs through the helper built from config.sqliteOpenHelperFactory.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    // config.name is the file name given to Room.databaseBuilder(), room_database as set in
    // RoomDatabase.getInstance().
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory carried in the configuration builds the concrete helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes are recorded so observers of them can be told of changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS shadow tables and no views are defined in this database.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must be the same five tables created in createAllTables() above.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes_table","recent_searches_table","reminder_table","favourites_table","clips_table");
  }

  @Override
  public void clearAllTables() {
    // The deletes sit between beginTransaction() and setTransactionSuccessful(). endTransaction() is in the finally block, so it runs even when a
    // delete throws.
    super.assertNotMainThread();
    // Getting the writable database opens it if needed, running the open callbacks above the first
    // time.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes either all take effect or, if one throws, none do, since
      // setTransactionSuccessful() is then skipped.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notes_table`");
      _db.execSQL("DELETE FROM `recent_searches_table`");
      _db.execSQL("DELETE FROM `reminder_table`");
      _db.execSQL("DELETE FROM `favourites_table`");
      _db.execSQL("DELETE FROM `clips_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full checkpoint copies write-ahead-log content back into the main file before VACUUM
      // rebuilds it; the cursor is closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so a caller's enclosing transaction causes it
      // to be skipped.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file so the space freed by the deletes is given back. It runs only
        // when inTransaction() reports false.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClipDao clipDao() {
    // Fast path without locking once the DAO exists; the second null check inside synchronized
    // stops two threads that both saw null from building two objects.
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
    // Same double-checked creation as clipDao(), for the notes DAO.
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
    // Same double-checked creation as clipDao(), for the favourites DAO.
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
    // Same double-checked creation as clipDao(), for the recent searches DAO.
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
    // Same double-checked creation as clipDao(), for the reminders DAO.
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
