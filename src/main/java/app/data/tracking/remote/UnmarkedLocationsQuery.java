/*
 * Runs a Room query for every location row whose markedAs is 0, newest startTime first, and builds
 * one LocalLocation per row. Column positions are looked up once, then each row's fields are
 * copied in. The cursor and the pooled query are always released before the list is returned.
 */
package app.data.tracking.remote;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.tracking.AppUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

public class UnmarkedLocationsQuery implements Callable<ArrayList<LocalLocation>>
{
    public final LocationRepository owner;

    public UnmarkedLocationsQuery(LocationRepository owner) { this.owner = owner; }

    @Override
    public ArrayList<LocalLocation> call()
    {
        LocationDaoImpl dao = (LocationDaoImpl) this.owner.dao;
        Objects.requireNonNull(dao);
        // The query has no bound arguments, hence the count 0. Rows already marked with any
        // nonzero value are left out.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM local_locations WHERE markedAs = 0 ORDER BY startTime DESC", 0);
        dao.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.__db, query, false, null);
        ArrayList<LocalLocation> results;
        try
        {
            // Positions are resolved by name before the loop, so a missing column throws before
            // any row is read.
            int recordIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recordId");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
            int breakLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "breakLength");
            int centerLatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "centerLat");
            int centerLngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "centerLng");
            int hourlyRateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hourlyRate");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int markedAsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "markedAs");
            int markedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "markedAt");
            int projectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "project");
            // The list is sized from the row count so it does not grow while filling.
            results = new ArrayList<>(cursor.getCount());
            while( cursor.moveToNext() )
            {
                LocalLocation location = new LocalLocation();
                location.recordId = cursor.getString(recordIdIndex);
                location.startTime = cursor.getLong(startTimeIndex);
                location.endTime = cursor.getLong(endTimeIndex);
                location.breakLength = cursor.getLong(breakLengthIndex);
                location.centerLat = cursor.getDouble(centerLatIndex);
                location.centerLng = cursor.getDouble(centerLngIndex);
                location.hourlyRate = cursor.getDouble(hourlyRateIndex);
                location.description = cursor.getString(descriptionIndex);
                // markedAs and markedAt are checked for SQL null and passed to the AppUtils
                // converters as null, so those converters decide the value for an absent mark or
                // time.
                location.markedAs = AppUtils.toMarkType(cursor.isNull(markedAsIndex) ? null : cursor.getInt(markedAsIndex));
                location.markedAt = AppUtils.toDate(cursor.isNull(markedAtIndex) ? null : Long.valueOf(cursor.getLong(markedAtIndex)));
                location.project = cursor.getString(projectIndex);
                results.add(location);
            }
        }
        finally
        {
            // This runs even if reading a row throws. After release the query object goes back to
            // Room's pool and must not be used again.
            cursor.close();
            query.release();
        }
        return results;
    }
}
