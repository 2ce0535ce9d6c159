/*
 * Concrete Room database for the local_locations table. createOpenHelper builds a RoomOpenHelper
 * whose delegate creates, drops, validates and opens schema version 2, then passes it to the
 * configured SQLite helper factory. On open, the delegate stores the handle in mDatabase and
 * starts invalidation tracking; createInvalidationTracker limits that tracking to local_locations.
 * clearAllTables empties that table off the main thread. getLocationDao lazily builds one
 * LocationDaoImpl per database, using double-checked locking on the volatile _locationDao.
 */
package co.privelio.timetracker.util.location.persistence;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.tracking.remote.LocationDao;
import app.data.tracking.remote.LocationDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LLocationDatabase_Impl extends LLocationDatabase {
  // Set lazily by getLocationDao. It is volatile so that threads reading it without the lock see a
  // DAO that was published under the lock.
  public volatile LocationDao _locationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) declares the schema version that RoomOpenHelper compares with the file's version
    // to choose between creating, migrating or dropping. The first string passed after the
    // delegate equals the identity_hash written by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match onValidateSchema entry for entry (type, nullability and
        // primary-key position), or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `local_locations` (`recordId` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `breakLength` INTEGER NOT NULL, `centerLat` REAL NOT NULL, `centerLng` REAL NOT NULL, `hourlyRate` REAL NOT NULL, `description` TEXT NOT NULL, `markedAs` INTEGER, `markedAt` INTEGER, `project` TEXT, PRIMARY KEY(`recordId`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_locations_project` ON `local_locations` (`project`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_locations_centerLat` ON `local_locations` (`centerLat`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_locations_startTime` ON `local_locations` (`startTime`)");
        // Row 42 of room_master_table keeps the identity hash, which later opens compare to tell
        // whether the file was built with this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfe10560a903d409780e655b6f025a9d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on a destructive migration: it drops only the data table, then notifies each
        // registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `local_locations`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking is set up before any registered callback
        // sees the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        final ArrayList<String> _triggers = new ArrayList<>();
        // Trigger names are collected first and dropped afterwards, so the cursor over
        // sqlite_master is closed before the schema changes.
        final Cursor _cursor = _db.query(new SimpleSQLiteQuery("SELECT name FROM sqlite_master WHERE type = 'trigger'"));
        try {
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        // Drop the FTS content sync triggers before migrating
        for (String _trigger : _triggers) {
          // Only triggers carrying the FTS content-sync prefix are dropped; any other trigger
          // survives the migration.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            _db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of local_locations and compares it with what TableInfo.read
        // finds in the file. A difference in any column, foreign key or index fails validation,
        // and the message shows both shapes.
        final HashMap<String, TableInfo.Column> _columnsLocalLocations = new HashMap<String, TableInfo.Column>(11);
        // The 1 marks recordId as the first primary-key column; 0 on the other columns means they
        // are not part of the key.
        _columnsLocalLocations.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("breakLength", new TableInfo.Column("breakLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("centerLat", new TableInfo.Column("centerLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("centerLng", new TableInfo.Column("centerLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("hourlyRate", new TableInfo.Column("hourlyRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // markedAs, markedAt and project are the only nullable columns, matching the CREATE TABLE
        // statement above.
        _columnsLocalLocations.put("markedAs", new TableInfo.Column("markedAs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("markedAt", new TableInfo.Column("markedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLocations.put("project", new TableInfo.Column("project", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalLocations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalLocations = new HashSet<TableInfo.Index>(3);
        _indicesLocalLocations.add(new TableInfo.Index("index_local_locations_project", false, Arrays.asList("project")));
        _indicesLocalLocations.add(new TableInfo.Index("index_local_locations_centerLat", false, Arrays.asList("centerLat")));
        _indicesLocalLocations.add(new TableInfo.Index("index_local_locations_startTime", false, Arrays.asList("startTime")));
        final TableInfo _infoLocalLocations = new TableInfo("local_locations", _columnsLocalLocations, _foreignKeysLocalLocations, _indicesLocalLocations);
        final TableInfo _existingLocalLocations = TableInfo.read(_db, "local_locations");
        if (! _infoLocalLocations.equals(_existingLocalLocations)) {
          return new RoomOpenHelper.ValidationResult(false, "local_locations(co.privelio.timetracker.util.location.persistence.LLocationItem).\n"
                  + " Expected:\n" + _infoLocalLocations + "\n"
                  + " Found:\n" + _existingLocalLocations);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cfe10560a903d409780e655b6f025a9d", "07bdee351b05c8b08d47927b11eae238");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory builds the concrete helper; this class decides only the name and
    // the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only local_locations is observed, since no shadow tables or views need mapping.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_locations");
  }

  @Override
  public void clearAllTables() {
    // The delete runs on the caller's thread, so that thread must not be the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `local_locations`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletion into the main file
      // and VACUUM then shrinks the file. VACUUM is skipped while an outer transaction is still
      // open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocationDao getLocationDao() {
    // Fast path without locking. The null check is repeated under the lock so that two racing
    // callers still create only one LocationDaoImpl.
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDaoImpl(this);
        }
        return _locationDao;
      }
    }
  }
}
