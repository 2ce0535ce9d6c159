package app.data.tracking;

import android.location.Location;

import java.io.Serializable;

/**
 * A position as a tracking session keeps it: its reference fix (a LogLocation read from the log)
 * and its running mean. The bits of fields follow android.location.Location: 8 = has accuracy,
 * 2 = has speed. Kept serializable with the session.
 */
public class LocationPoint implements Serializable {
    public String provider;
    public long time;
    public double latitude;
    public double longitude;
    public float accuracy;
    public float speed;
    public int fields;

    public LocationPoint(String provider) {
        this.provider = provider;
    }

    public boolean hasSpeed() {
        return (fields & 2) != 0;
    }

    /**
     * Approximate distance in metres, as android.location.Location.distanceTo gives it.
     */
    public float distanceTo(LocationPoint other) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }
}
