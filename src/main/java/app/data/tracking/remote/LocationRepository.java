/*
 * Opens the app's Room location database once per process and exposes its DAO, a shared
 * single-thread executor and a few operations on local_locations. saveMark runs its update on that
 * executor and returns a Task. hasIgnoredLocationsNear runs its query on the calling thread. The
 * task classes in this package take a repository and reach the same database through dao.
 * BoundingBox gives the square area around a point that the nearby queries filter on.
 */
package app.data.tracking.remote;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.tracking.AppUtils;
import co.privelio.timetracker.util.location.persistence.LLocationDatabase;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationRepository {

    /**
     * saveMark, hasIgnoredLocationsNear and the tasks cast this to LocationDaoImpl, so another
     * LocationDao implementation would fail with a ClassCastException.
     */
    public LocationDao dao;
    /**
     * A single-thread executor runs submitted work one task at a time in submission order, so
     * database work sent through it does not overlap.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static LocationRepository instance;

    /**
     * Double-checked locking on the class object builds the database only once, even if two
     * repositories are constructed at the same moment. The application context keeps the database
     * from holding a shorter-lived context.
     */
    public LocationRepository(Context ctx) {
        if (LLocationDatabase.instance == null) {
            synchronized (LLocationDatabase.class) {
                if (LLocationDatabase.instance == null) {
                    RoomDatabase.Builder<LLocationDatabase> builder = Room.databaseBuilder(
                            ctx.getApplicationContext(), LLocationDatabase.class, "timesq_local_database");
                    // Registers the version 1 to 2 migration, so an existing database file is
                    // upgraded rather than failing to open.
                    builder.addMigrations(LLocationDatabase.MIGRATION_1_2);
                    LLocationDatabase.instance = (LLocationDatabase) builder.build();
                }
            }
        }
        this.dao = LLocationDatabase.instance.getLocationDao();
    }

    /**
     * Creates the repository lazily on the first call. Later calls ignore ctx and return the same
     * instance.
     */
    public static LocationRepository getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationRepository(ctx);
        }

        return instance;
    }

    /**
     * Sets markedAs to the code of markType and markedAt to the current time for the row with
     * recordId, off the calling thread. An unknown recordId updates nothing.
     */
    public Task<Void> saveMark(final String recordId,
                               final LocalLocation.MarkType markType) {
        return AppUtils.call(executor, new Callable<Void>() {

            @Override
            public Void call() {
                // The timestamp is taken when the task runs on the executor. This can be later
                // than the saveMark call if other work is queued.
                Date markedAt = new Date();
                LocationDaoImpl daoImpl = (LocationDaoImpl) LocationRepository.this.dao;
                daoImpl.__db.assertNotSuspendingTransaction();
                SupportSQLiteStatement _stmt = daoImpl.__preparedStmtOfUpdateMark.acquire();
                // code is an int, boxed here, so position 1 gets bindLong.
                final Integer _tmp = markType.code;
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindLong(1, _tmp);
                }
                final Long _tmp_1 = AppUtils.fromDate(markedAt);
                if (_tmp_1 == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindLong(2, _tmp_1);
                }
                // A null recordId binds NULL, and recordId = NULL matches no row in SQL, so
                // nothing is updated.
                if (recordId == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindString(3, recordId);
                }
                daoImpl.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    daoImpl.__db.setTransactionSuccessful();
                } finally {
                    daoImpl.__db.endTransaction();
                    daoImpl.__preparedStmtOfUpdateMark.release(_stmt);
                }
                return null;
            }
        });
    }

    /**
     * Answers on the calling thread whether any row marked ignored (markedAs 4) lies strictly
     * inside the BoundingBox around the point. LIMIT 1 means at most one row is read.
     */
    public boolean hasIgnoredLocationsNear(double latitude, double longitude) {
        BoundingBox box = new BoundingBox(latitude, longitude);
        LocationDaoImpl daoImpl = (LocationDaoImpl) this.dao;
        final String _sql = "SELECT * FROM local_locations WHERE markedAs = 4 AND centerLat > ? AND centerLat < ? AND centerLng > ? AND centerLng < ? ORDER BY startTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        _statement.bindDouble(1, box.minLat);
        _statement.bindDouble(2, box.maxLat);
        _statement.bindDouble(3, box.minLng);
        _statement.bindDouble(4, box.maxLng);
        _statement.bindLong(5, 1);
        daoImpl.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(daoImpl.__db, _statement, false, null);
        final List<LocalLocation> _result;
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
            _result = new ArrayList<LocalLocation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocalLocation _item = new LocalLocation();
                _item.recordId = _cursor.getString(_cursorIndexOfRecordId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.breakLength = _cursor.getLong(_cursorIndexOfBreakLength);
                _item.centerLat = _cursor.getDouble(_cursorIndexOfCenterLat);
                _item.centerLng = _cursor.getDouble(_cursorIndexOfCenterLng);
                _item.hourlyRate = _cursor.getDouble(_cursorIndexOfHourlyRate);
                _item.description = _cursor.getString(_cursorIndexOfDescription);
                _item.markedAs = AppUtils.toMarkType(
                        _cursor.isNull(_cursorIndexOfMarkedAs) ? null : _cursor.getInt(_cursorIndexOfMarkedAs));
                _item.markedAt = AppUtils.toDate(
                        _cursor.isNull(_cursorIndexOfMarkedAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfMarkedAt)));
                _item.project = _cursor.getString(_cursorIndexOfProject);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        // True exactly when the one-row query found a match.
        return _result.size() > 0;
    }

    /**
     * Inner class, so it is created through a repository instance, as CountDiscardedNearbyTask
     * does with repository.new BoundingBox.
     */
    public class BoundingBox {
        public double minLat, maxLat, minLng, maxLng;

        public BoundingBox(double latitude, double longitude) {
            // Half the box size is 0.07 km, expressed in degrees of latitude and longitude
            double latInc = 0.00063325494F;
            double distanceKm = 0.07F;
            // At latitude 45 a degree of longitude spans about 78.7 km, so lngInc is about
            // 0.000889 while latInc stays about 0.000633. Near the poles cos approaches 0, and the
            // longitude span grows very large.
            double kmPerDegreeLng = Math.cos(Math.toRadians(latitude)) * 111.32f;
            double lngInc = distanceKm / kmPerDegreeLng;
            this.minLat = latitude - latInc;
            this.minLng = longitude - lngInc;
            this.maxLat = latitude + latInc;
            this.maxLng = longitude + lngInc;
        }

    }
}
