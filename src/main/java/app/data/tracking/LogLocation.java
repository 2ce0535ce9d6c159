package app.data.tracking;

/**
 * A location fix read back from a "onLocationChanged: Location[...]" line of the tracking log.
 */
public class LogLocation extends LocationPoint {

    public LogLocation(String provider) {
        super(provider);
    }
}
