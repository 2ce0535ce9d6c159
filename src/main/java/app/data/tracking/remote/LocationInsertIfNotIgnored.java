/*
 * Inserts a location in its own database transaction unless the repository has ignored locations
 * near its center. A location marked as the current location is inserted even then. A skipped
 * insert only prints a message, and the call returns null either way.
 */
package app.data.tracking.remote;

import java.util.concurrent.Callable;

public class LocationInsertIfNotIgnored implements Callable<Void>
{
    public final LocationRepository owner;
    public final LocalLocation location;

    public LocationInsertIfNotIgnored(LocationRepository owner, LocalLocation location)
    {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public Void call()
    {
        // Both conditions must hold to skip the insert, so the current-location mark overrides the
        // ignore list.
        if( this.owner.hasIgnoredLocationsNear(this.location.centerLat, this.location.centerLng) &&
            this.location.markedAs != LocalLocation.MarkType.MARK_AS_CURRENT_LOCATION )
            System.out.println("Location was not inserted because it is in ignore list: " + this.location.centerLat + ", " + this.location.centerLng);
        else
        {
            LocationDaoImpl daoImpl = (LocationDaoImpl) this.owner.dao;
            daoImpl.__db.assertNotSuspendingTransaction();
            daoImpl.__db.beginTransaction();
            try
            {
                // If the insert throws, setTransactionSuccessful() is skipped, but endTransaction()
                // in the finally block still runs.
                daoImpl.__insertionAdapterOfLocalLocation.insert(this.location);
                daoImpl.__db.setTransactionSuccessful();
            }
            finally
            {
                // Ending the transaction without the success flag rolls the insert back.
                daoImpl.__db.endTransaction();
            }
        }
        return null;
    }
}
