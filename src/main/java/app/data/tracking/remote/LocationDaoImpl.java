package app.data.tracking.remote;

import android.database.Cursor;

import app.data.tracking.DataStore;

/**
 * Every statement is created once in this constructor; the tasks in this package read these fields
 * directly instead of going through LocationDao.
 */
public final class LocationDaoImpl implements LocationDao {
  public final c.u.i_2 __db;

  public final c.u.b_2<LocalLocation> __updateAdapterOfLocalLocation;

  public final c.u.c_2<LocalLocation> __insertionAdapterOfLocalLocation;

  public final c.u.m_2 __preparedStmtOfMarkIgnoredInBox;

  public final c.u.m_2 __preparedStmtOfDeleteCurrentMark;

  public final c.u.m_2 __preparedStmtOfDeleteAll;

  public final c.u.m_2 __preparedStmtOfUpdateMark;

  public final c.u.m_2 __preparedStmtOfUpdateProject;

  public LocationDaoImpl(c.u.i_2 __db) {
    this.__db = __db;
    // Parameters 1 to 11 follow the SET list and 12 is the WHERE key; reordering the SQL means
    // renumbering every bind below.
    this.__updateAdapterOfLocalLocation = new c.u.b_2<LocalLocation>(__db) {
      @Override
      public String b() {
        // OR REPLACE: if the update breaks a uniqueness constraint, the conflicting row is deleted
        // instead of the update failing.
        return "UPDATE OR REPLACE `local_locations` SET `recordId` = ?,`startTime` = ?,`endTime` = ?,`breakLength` = ?,`centerLat` = ?,`centerLng` = ?,`hourlyRate` = ?,`description` = ?,`markedAs` = ?,`markedAt` = ?,`project` = ? WHERE `recordId` = ?";
      }

      @Override
      public void d(c.w.a.f.f_2 stmt, LocalLocation value) {
        if (value.recordId == null) {
          stmt.d.bindNull(1);
        } else {
          stmt.d.bindString(1, value.recordId);
        }
        stmt.d.bindLong(2, value.startTime);
        stmt.d.bindLong(3, value.endTime);
        stmt.d.bindLong(4, value.breakLength);
        stmt.d.bindDouble(5, value.centerLat);
        stmt.d.bindDouble(6, value.centerLng);
        stmt.d.bindDouble(7, value.hourlyRate);
        if (value.description == null) {
          stmt.d.bindNull(8);
        } else {
          stmt.d.bindString(8, value.description);
        }
        final Integer _tmp;
        _tmp = DataStore.fromMarkType(value.markedAs);
        if (_tmp == null) {
          stmt.d.bindNull(9);
        } else {
          stmt.d.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DataStore.fromDate(value.markedAt);
        if (_tmp_1 == null) {
          stmt.d.bindNull(10);
        } else {
          stmt.d.bindLong(10, _tmp_1);
        }
        if (value.project == null) {
          stmt.d.bindNull(11);
        } else {
          stmt.d.bindString(11, value.project);
        }
        // recordId is bound twice, as the new value and to find the row, so a row's key is
        // rewritten to itself.
        if (value.recordId == null) {
          stmt.d.bindNull(12);
        } else {
          stmt.d.bindString(12, value.recordId);
        }
      }
    };
    // OR ABORT: inserting a recordId that already exists fails the statement and leaves the table
    // unchanged.
    this.__insertionAdapterOfLocalLocation = new c.u.c_2<LocalLocation>(__db) {
      @Override
      public String b() {
        return "INSERT OR ABORT INTO `local_locations` (`recordId`,`startTime`,`endTime`,`breakLength`,`centerLat`,`centerLng`,`hourlyRate`,`description`,`markedAs`,`markedAt`,`project`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(c.w.a.f.f_2 stmt, LocalLocation value) {
        if (value.recordId == null) {
          stmt.d.bindNull(1);
        } else {
          stmt.d.bindString(1, value.recordId);
        }
        stmt.d.bindLong(2, value.startTime);
        stmt.d.bindLong(3, value.endTime);
        stmt.d.bindLong(4, value.breakLength);
        stmt.d.bindDouble(5, value.centerLat);
        stmt.d.bindDouble(6, value.centerLng);
        stmt.d.bindDouble(7, value.hourlyRate);
        if (value.description == null) {
          stmt.d.bindNull(8);
        } else {
          stmt.d.bindString(8, value.description);
        }
        final Integer _tmp;
        _tmp = DataStore.fromMarkType(value.markedAs);
        if (_tmp == null) {
          stmt.d.bindNull(9);
        } else {
          stmt.d.bindLong(9, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DataStore.fromDate(value.markedAt);
        if (_tmp_1 == null) {
          stmt.d.bindNull(10);
        } else {
          stmt.d.bindLong(10, _tmp_1);
        }
        if (value.project == null) {
          stmt.d.bindNull(11);
        } else {
          stmt.d.bindString(11, value.project);
        }
      }
    };
    this.__preparedStmtOfMarkIgnoredInBox = new c.u.m_2(__db) {
      @Override
      public String b() {
        // Only rows marked ignored (code 4) inside the box become discarded (code 1); the bounds
        // are strict, so a row exactly on an edge stays untouched.
        final String _query = "UPDATE local_locations SET markedAs = 1 WHERE markedAs = 4 AND centerLat > ? AND centerLat < ? AND centerLng > ? AND centerLng < ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCurrentMark = new c.u.m_2(__db) {
      @Override
      public String b() {
        // Removes every row marked as current location (code 3), not just the newest one that
        // findCurrentLocation returns.
        final String _query = "DELETE FROM local_locations WHERE markedAs = 3";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new c.u.m_2(__db) {
      @Override
      public String b() {
        final String _query = "DELETE FROM local_locations";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMark = new c.u.m_2(__db) {
      @Override
      public String b() {
        // A recordId that matches no row updates nothing and raises no error.
        final String _query = "UPDATE local_locations SET markedAs = ?, markedAt = ? WHERE recordId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProject = new c.u.m_2(__db) {
      @Override
      public String b() {
        final String _query = "UPDATE local_locations SET project = ? WHERE recordId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the most recently started row marked as current location (code 3), or null when there
   * is none.
   */
  public LocalLocation findCurrentLocation() {
    final String _sql = "SELECT * FROM local_locations WHERE markedAs = 3 ORDER BY startTime DESC LIMIT 1";
    final c.u.k_2 _statement = c.u.k_2.A(_sql, 0);
    __db.b();
    final LocalLocation _result;
    Cursor _cursor = c.u.o.b_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = c.t.a_2.l(_cursor, "recordId");
      final int _cursorIndexOfStartTime = c.t.a_2.l(_cursor, "startTime");
      final int _cursorIndexOfEndTime = c.t.a_2.l(_cursor, "endTime");
      final int _cursorIndexOfBreakLength = c.t.a_2.l(_cursor, "breakLength");
      final int _cursorIndexOfCenterLat = c.t.a_2.l(_cursor, "centerLat");
      final int _cursorIndexOfCenterLng = c.t.a_2.l(_cursor, "centerLng");
      final int _cursorIndexOfHourlyRate = c.t.a_2.l(_cursor, "hourlyRate");
      final int _cursorIndexOfDescription = c.t.a_2.l(_cursor, "description");
      final int _cursorIndexOfMarkedAs = c.t.a_2.l(_cursor, "markedAs");
      final int _cursorIndexOfMarkedAt = c.t.a_2.l(_cursor, "markedAt");
      final int _cursorIndexOfProject = c.t.a_2.l(_cursor, "project");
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
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfMarkedAs)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfMarkedAs);
          }
          _result.markedAs = DataStore.toMarkType(_tmp);
          final Long _tmp_1;
          if (_cursor.isNull(_cursorIndexOfMarkedAt)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getLong(_cursorIndexOfMarkedAt);
          }
          _result.markedAt = DataStore.toDate(_tmp_1);
          _result.project = _cursor.getString(_cursorIndexOfProject);
      } else {
        _result = null;
      }
    } finally {
      // Cleanup sits in finally, so the cursor closes even if reading a column throws.
      _cursor.close();
      _statement.d0();
    }
    return _result;
  }
}
