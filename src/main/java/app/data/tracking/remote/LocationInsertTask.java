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
        LocationDao dao = this.owner.dao;
        LocalLocation location = this.location;
        LocationDaoImpl daoImpl = (LocationDaoImpl) dao;
        daoImpl.database.b();
        daoImpl.database.c();
        try
        {
            c.u.b_2 updateAdapter = daoImpl.updateAdapter;
            c.w.a.f.f_2 statement = updateAdapter.a();
            try
            {
                updateAdapter.d(statement, location);
                statement.c();
            }
            catch( Throwable err )
            {
                // The statement goes back to the adapter before the rethrow. The rethrow skips
                // database.l(), and the finally block still ends the transaction.
                updateAdapter.c(statement);
                throw err;
            }
            // release the shared statement again
            if( statement == updateAdapter.c )
                updateAdapter.a.set(false);
            // Reached only after the write succeeded. database.g() in the finally block runs on
            // every path.
            daoImpl.database.l();
        }
        finally
        {
            daoImpl.database.g();
        }
        return null;
    }
}
