/*
 * Counts discarded rows (markedAs 1) whose center lies strictly inside a
 * LocationRepository.BoundingBox around the given point, reading at most the 50 newest by
 * startTime. The query runs directly on the Room database held by LocationDaoImpl. Each row is
 * mapped into a LocalLocation, and only the size of the resulting list is returned, so the answer
 * never exceeds 50.
 */
package app.data.tracking.remote;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.tracking.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CountDiscardedNearbyTask implements Callable<Integer> {

    public final LocationRepository repository;
    public final double lat;
    public final double lng;

    public CountDiscardedNearbyTask(LocationRepository repository, double lat, double lng) {
        this.repository = repository;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public Integer call() {
        // BoundingBox is an inner class, so it is created through the repository instance. Its
        // edges are fixed offsets in latitude, widened in longitude by 1/cos(latitude).
        LocationRepository.BoundingBox box = this.repository.new BoundingBox(this.lat, this.lng);
        LocationDaoImpl dao = (LocationDaoImpl) this.repository.dao;
        final String _sql = "SELECT * FROM local_locations WHERE markedAs = 1 AND centerLat > ? AND centerLat < ? AND centerLng > ? AND centerLng < ? ORDER BY startTime DESC LIMIT ?";
        // The 5 declares the placeholder count. The four box edges are bound in the same order as
        // the min/max comparisons in the SQL. The bounds are strict, so a row exactly on an edge
        // is not counted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        _statement.bindDouble(1, box.minLat);
        _statement.bindDouble(2, box.maxLat);
        _statement.bindDouble(3, box.minLng);
        _statement.bindDouble(4, box.maxLng);
        // The LIMIT is bound to 50, so an area with 80 discarded rows still yields 50.
        _statement.bindLong(5, 50);
        dao.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(dao.__db, _statement, false, null);
        final List<LocalLocation> _result;
        try {
            // Each column index is looked up by name and throws if the column is absent, so a
            // renamed column fails here rather than reading the wrong data.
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
                // NULL markedAs and markedAt values reach the AppUtils converters as null instead
                // of being read as 0.
                _item.markedAs = AppUtils.toMarkType(
                        _cursor.isNull(_cursorIndexOfMarkedAs) ? null : _cursor.getInt(_cursorIndexOfMarkedAs));
                _item.markedAt = AppUtils.toDate(
                        _cursor.isNull(_cursorIndexOfMarkedAt) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfMarkedAt)));
                _item.project = _cursor.getString(_cursorIndexOfProject);
                _result.add(_item);
            }
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws.
            _cursor.close();
            _statement.release();
        }
        // An area with no matching rows gives 0.
        return _result.size();
    }
}
