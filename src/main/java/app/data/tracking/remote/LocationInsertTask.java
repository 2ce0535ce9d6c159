package app.data.tracking.remote;

import java.util.concurrent.Callable;

/**
 * Writes the location through the DAO's update adapter inside one transaction.
 */
public class LocationInsertTask implements Callable<Void>
{
    public final LocationRepository owner;
    public final LocalLocation location;

    public LocationInsertTask(LocationRepository owner, LocalLocation location)
    {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public Void call()
    {
        LocationDaoImpl daoImpl = (LocationDaoImpl) this.owner.dao;
        daoImpl.__db.assertNotSuspendingTransaction();
        daoImpl.__db.beginTransaction();
        try
        {
            // handle() gives the shared statement back to the adapter before a write error is
            // rethrown. The rethrow skips setTransactionSuccessful(), and the finally block still
            // ends the transaction.
            daoImpl.__updateAdapterOfLocalLocation.handle(location);
            // Reached only after the write succeeded. endTransaction() in the finally block runs on
            // every path.
            daoImpl.__db.setTransactionSuccessful();
        }
        finally
        {
            daoImpl.__db.endTransaction();
        }
        return null;
    }
}
