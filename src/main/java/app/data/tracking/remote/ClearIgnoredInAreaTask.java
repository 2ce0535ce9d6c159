/*
 * Turns each row marked as ignored by the user (markedAs 4) whose center lies strictly inside a
 * small box around the given point into a discarded row (markedAs 1). The box is computed the same
 * way as LocationRepository.BoundingBox. Its four edges are then bound to the DAO's shared
 * prepared statement, and the update runs in its own transaction.
 */
package app.data.tracking.remote;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public class ClearIgnoredInAreaTask implements Callable<Void> {
    public final LocationRepository repository;
    public final double lat;
    public final double lng;

    public ClearIgnoredInAreaTask(LocationRepository repository, double lat, double lng) {
        this.repository = repository;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public Void call() {
        // Half the box size is 0.07 km, expressed in degrees of latitude and longitude
        double latInc = 0.00063325494F;
        double distanceKm = 0.07F;
        // A degree of longitude shrinks with cos(latitude). At latitude 0 it spans 111.32 km, so
        // lngInc is about 0.000629. At latitude 60 it spans 55.66 km, so lngInc roughly doubles to
        // about 0.00126, while latInc stays fixed.
        double kmPerDegreeLng = Math.cos(Math.toRadians(this.lat)) * 111.32f;
        double lngInc = distanceKm / kmPerDegreeLng;
        final double minLat = this.lat - latInc;
        final double minLng = this.lng - lngInc;
        final double maxLat = this.lat + latInc;
        final double maxLng = this.lng + lngInc;

        LocationDaoImpl dao = (LocationDaoImpl) repository.dao;
        dao.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = dao.__preparedStmtOfMarkIgnoredInBox.acquire();
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, minLat);
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, maxLat);
        _argIndex = 3;
        _stmt.bindDouble(_argIndex, minLng);
        _argIndex = 4;
        _stmt.bindDouble(_argIndex, maxLng);
        dao.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            dao.__db.setTransactionSuccessful();
        } finally {
            // The shared statement goes back for reuse even when the update throws. In that case
            // setTransactionSuccessful was skipped, so endTransaction rolls the update back.
            dao.__db.endTransaction();
            dao.__preparedStmtOfMarkIgnoredInBox.release(_stmt);
        }
        return null;
    }
}
