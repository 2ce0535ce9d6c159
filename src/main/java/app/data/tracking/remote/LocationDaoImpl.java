/*
 * Holds the Room database and the compiled statements that read and write local_locations. The
 * constructor builds an insertion adapter, an update adapter and five shared statements. The task
 * classes and LocationRepository cast the DAO to this type, then acquire, bind, execute and
 * release those statements themselves. findCurrentLocation is the one query method here.
 */
package app.data.tracking.remote;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.tracking.AppUtils;

public final class LocationDaoImpl implements LocationDao {
  /**
   * The database that every statement and query runs against. Callers also use it for transactions
   * and for the not-suspending-transaction check.
   */
  public final RoomDatabase __db;

  /**
   * Binds all eleven columns, then recordId again for the WHERE clause, so the row identified by
   * recordId is overwritten.
   */
  public final EntityDeletionOrUpdateAdapter<LocalLocation> __updateAdapterOfLocalLocation;

  /**
   * Inserts a full row. OR ABORT makes a duplicate recordId fail the statement instead of
   * replacing the stored row.
   */
  public final EntityInsertionAdapter<LocalLocation> __insertionAdapterOfLocalLocation;

  /**
   * Four placeholders in the order minLat, maxLat, minLng, maxLng. Bound by
   * ClearIgnoredInAreaTask.
   */
  public final SharedSQLiteStatement __preparedStmtOfMarkIgnoredInBox;

  public final SharedSQLiteStatement __preparedStmtOfDeleteCurrentMark;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Placeholders are the markedAs code, the markedAt millis and recordId, bound by
   * LocationRepository.saveMark.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateMark;

  /**
   * Placeholders are project, then recordId, bound by UpdateProjectTask.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateProject;

  public LocationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfLocalLocation = new EntityDeletionOrUpdateAdapter<LocalLocation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values collide with a unique constraint, the
        // conflicting row is removed instead of the update failing.
        return "UPDATE OR REPLACE `local_locations` SET `recordId` = ?,`startTime` = ?,`endTime` = ?,`breakLength` = ?,`centerLat` = ?,`centerLng` = ?,`hourlyRate` = ?,`description` = ?,`markedAs` = ?,`markedAt` = ?,`project` = ? WHERE `recordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalLocation value) {
        // Positions 1 to 11 follow the column list in the query. A null reference binds SQL NULL
        // rather than throwing.
        if (value.recordId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordId);
        }
        stmt.bindLong(2, value.startTime);
        stmt.bindLong(3, value.endTime);
        stmt.bindLong(4, value.breakLength);
        stmt.bindDouble(5, value.centerLat);
        stmt.bindDouble(6, value.centerLng);
        stmt.bindDouble(7, value.hourlyRate);
        if (value.description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.description);
        }
        final Integer _tmp;
        // MarkType and Date go through the AppUtils converters, and a null result from either
        // binds NULL.
        _tmp = AppUtils.fromMarkType(value.markedAs);
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = AppUtils.fromDate(value.markedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        if (value.project == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.project);
        }
        // Position 12 is the WHERE key. It is bound with the same value as position 1, so the key
        // itself does not change.
        if (value.recordId == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.recordId);
        }
      }
    };
    this.__insertionAdapterOfLocalLocation = new EntityInsertionAdapter<LocalLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `local_locations` (`recordId`,`startTime`,`endTime`,`breakLength`,`centerLat`,`centerLng`,`hourlyRate`,`description`,`markedAs`,`markedAt`,`project`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalLocation value) {
        // Same binding as the update adapter without the trailing key, so both must change
        // together when a column is added.
        if (value.recordId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordId);
        }
        stmt.bindLong(2, value.startTime);
        stmt.bindLong(3, value.endTime);
        stmt.bindLong(4, value.breakLength);
        stmt.bindDouble(5, value.centerLat);
        stmt.bindDouble(6, value.centerLng);
        stmt.bindDouble(7, value.hourlyRate);
        if (value.description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.description);
        }
        final Integer _tmp;
        _tmp = AppUtils.fromMarkType(value.markedAs);
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = AppUtils.fromDate(value.markedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        if (value.project == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.project);
        }
      }
    };
    // SharedSQLiteStatement compiles its query lazily and hands out a reusable statement through
    // acquire. Each caller must release it after use.
    this.__preparedStmtOfMarkIgnoredInBox = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The box comparisons on centerLat and centerLng are strict. Rows not marked 4 are left
        // untouched.
        final String _query = "UPDATE local_locations SET markedAs = 1 WHERE markedAs = 4 AND centerLat > ? AND centerLat < ? AND centerLng > ? AND centerLng < ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCurrentMark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_locations WHERE markedAs = 3";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_locations";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE local_locations SET markedAs = ?, markedAt = ? WHERE recordId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProject = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE local_locations SET project = ? WHERE recordId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the newest row by startTime with markedAs 3, or null when there is none.
   */
  public LocalLocation findCurrentLocation() {
    final String _sql = "SELECT * FROM local_locations WHERE markedAs = 3 ORDER BY startTime DESC LIMIT 1";
    // The query has no placeholders, so 0 is passed. It is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final LocalLocation _result;
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfBreakLength = CursorUtil.getColumnIndexOrThrow(_cursor, "breakLength");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "centerLat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "centerLng");
      final int _cursorIndexOfHourlyRate = CursorUtil.getColumnIndexOrThrow(_cursor, "hourlyRate");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfMarkedAs = CursorUtil.getColumnIndexOrThrow(_cursor, "markedAs");
      final int _cursorIndexOfMarkedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "markedAt");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "project");
      // LIMIT 1 allows at most one row. moveToFirst returning false is the empty case and yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new LocalLocation();
          _result.recordId = _cursor.getString(_cursorIndexOfRecordId);
          _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
          _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
          _result.breakLength = _cursor.getLong(_cursorIndexOfBreakLength);
          _result.centerLat = _cursor.getDouble(_cursorIndexOfCenterLat);
          _result.centerLng = _cursor.getDouble(_cursorIndexOfCenterLng);
          _result.hourlyRate = _cursor.getDouble(_cursorIndexOfHourlyRate);
          _result.description = _cursor.getString(_cursorIndexOfDescription);
          // A NULL markedAs reaches toMarkType as null instead of being read as 0. markedAt is
          // handled the same way.
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfMarkedAs)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfMarkedAs);
          }
          _result.markedAs = AppUtils.toMarkType(_tmp);
          final Long _tmp_1;
          if (_cursor.isNull(_cursorIndexOfMarkedAt)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getLong(_cursorIndexOfMarkedAt);
          }
          _result.markedAt = AppUtils.toDate(_tmp_1);
          _result.project = _cursor.getString(_cursorIndexOfProject);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }
}
