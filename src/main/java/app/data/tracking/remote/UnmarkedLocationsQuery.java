package app.data.tracking.remote;

import android.database.Cursor;

import app.data.tracking.DataStore;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Loads every location row whose markedAs is 0, newest start time first. An empty table gives an
 * empty list, not null.
 */
public class UnmarkedLocationsQuery implements Callable<ArrayList<LocalLocation>>
{
    public final LocationRepository owner;

    public UnmarkedLocationsQuery(LocationRepository owner) { this.owner = owner; }

    @Override
    public ArrayList<LocalLocation> call()
    {
        LocationDaoImpl dao = (LocationDaoImpl) this.owner.dao;
        Objects.requireNonNull(dao);
        // The SQL has no placeholders, so the argument count passed with it is 0.
        c.u.k_2 query = c.u.k_2.A("SELECT * FROM local_locations WHERE markedAs = 0 ORDER BY startTime DESC", 0);
        dao.database.b();
        Cursor cursor = c.u.o.b_2.a(dao.database, query, false, null);
        ArrayList<LocalLocation> results;
        try
        {
            // Column positions are looked up by name once, before the loop, so each row is read by
            // index only.
            int recordIdIndex = c.t.a_2.l(cursor, "recordId");
            int startTimeIndex = c.t.a_2.l(cursor, "startTime");
            int endTimeIndex = c.t.a_2.l(cursor, "endTime");
            int breakLengthIndex = c.t.a_2.l(cursor, "breakLength");
            int centerLatIndex = c.t.a_2.l(cursor, "centerLat");
            int centerLngIndex = c.t.a_2.l(cursor, "centerLng");
            int hourlyRateIndex = c.t.a_2.l(cursor, "hourlyRate");
            int descriptionIndex = c.t.a_2.l(cursor, "description");
            int markedAsIndex = c.t.a_2.l(cursor, "markedAs");
            int markedAtIndex = c.t.a_2.l(cursor, "markedAt");
            int projectIndex = c.t.a_2.l(cursor, "project");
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
                // A null markedAs or markedAt column is passed on as null rather than being read
                // as 0.
                location.markedAs = DataStore.toMarkType(cursor.isNull(markedAsIndex) ? null : cursor.getInt(markedAsIndex));
                location.markedAt = DataStore.toDate(cursor.isNull(markedAtIndex) ? null : Long.valueOf(cursor.getLong(markedAtIndex)));
                location.project = cursor.getString(projectIndex);
                results.add(location);
            }
        }
        finally
        {
            // Runs even when reading a row throws, so the cursor is closed and the query object
            // handed back either way.
            cursor.close();
            query.d0();
        }
        return results;
    }
}
