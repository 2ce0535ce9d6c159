/*
 * Fetches the current location from the repository's DAO, marks it ignored by the user when
 * ignored locations lie near its center, and returns it as a Block, or null when none exists.
 */
package app.data.tracking.remote;

import co.privelio.timetracker.model.Block;

import java.util.concurrent.Callable;

public class LatestBlockLoader implements Callable<Block>
{
    public final LocationRepository owner;

    public LatestBlockLoader(LocationRepository owner) { this.owner = owner; }

    @Override
    public Block call()
    {
        LocalLocation location = ((LocationDaoImpl) this.owner.dao).findCurrentLocation();
        if( location == null )
            return null;

        if( this.owner.hasIgnoredLocationsNear(location.centerLat, location.centerLng))
            location.markedAs = LocalLocation.MarkType.MARK_AS_IGNORED_BY_USER;
        return location.toBlock();
    }
}
