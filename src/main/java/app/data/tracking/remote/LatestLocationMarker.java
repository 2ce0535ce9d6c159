/*
 * Does the same lookup as LatestBlockLoader but returns the LocalLocation itself, so the ignored
 * mark is set on the returned object; it returns null when the DAO finds no current location.
 */
package app.data.tracking.remote;

import java.util.concurrent.Callable;

public class LatestLocationMarker implements Callable<LocalLocation>
{
    public final LocationRepository owner;

    public LatestLocationMarker(LocationRepository owner) { this.owner = owner; }

    @Override
    public LocalLocation call()
    {
        LocalLocation location = ((LocationDaoImpl) this.owner.dao).findCurrentLocation();
        if( location == null )
            return null;

        if( this.owner.hasIgnoredLocationsNear(location.centerLat, location.centerLng))
            location.markedAs = LocalLocation.MarkType.MARK_AS_IGNORED_BY_USER;
        return location;
    }
}
