package app.data.tracking;

import app.account.AuthManager;
import app.account.DatabaseUtil;

import app.data.tracking.remote.LocalLocation;

import com.google.android.gms.location.DetectedActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Accumulates time per activity state and a running mean location for one session.
 */
public class TrackingSession implements Serializable {

    // data
    public long[] stateDurations = new long[18]; // time spent in each state

    public long startTime;
    public long endTime;
    public LocationPoint lastLocation;
    public LocationPoint averageLocation;
    public double latitudeSum = 0;
    public double longitudeSum = 0;
    public long pointCount = 0;

    public boolean uploaded = false;


    // states
    public int currentState = DetectedActivity.UNKNOWN;
    /**
     * 0 means no state has been recorded yet, so the first recordState adds no duration.
     */
    public long stateStart = 0;
    /**
     * Holds the timestamp at which STILL was last left.
     */
    public long pauseStart = 0;


    public TrackingSession() {
        averageLocation = new LocationPoint("gps");
    }

    /**
     * lastLocation must be non-null. The block centre comes from lastLocation, not
     * averageLocation.
     */
    public LocalLocation toDataObject() {
        LocalLocation block = new LocalLocation();
        block.recordId = DatabaseUtil.instance.generateDocumentId(DatabaseUtil.Collection.BLOCK);
        // Falls back to a random UUID when the generator returns null or empty.
        if (block.recordId == null || block.recordId.isEmpty()) {
            block.recordId = UUID.randomUUID().toString();
        }

        block.startTime = startTime;
        block.endTime = endTime;
        block.centerLat = lastLocation.latitude;
        block.centerLng = lastLocation.longitude;
        block.description = "";

        block.hourlyRate = AuthManager.instance.getHourlyRate(null);

        return block;
    }

    /**
     * Records the current state and tracks some related internal information like pausing.
     *
     * @param state     activity constant of the current state
     * @param accuracy  accuracy of the matching
     * @param timestamp timestamp of the current state
     */
    public void recordState(int state, int accuracy, long timestamp) {
        // Low-accuracy readings are ignored entirely: they neither end the current state nor start
        // a new one.
        if (accuracy < 50) return; // filter out dodgy states
        // we are discarding the last known state by overwriting currentState
        // so record the time spent up to *now*
        if (stateStart > 0) {
            // currentState must be 0–17 or this throws. Timestamps must not go backwards. Example:
            // state 3 from 1000 to 61000 adds 60000 to slot 3.
            stateDurations[currentState] += (timestamp - stateStart);

            if (currentState == DetectedActivity.STILL) {
                // remember when STILL ended
                pauseStart = timestamp;
            }
        }
        currentState = state;
        stateStart = timestamp;
    }

    /**
     * Update location stats for the current session.
     *
     * @param location the current location to be added to the location sum
     */
    public final void addLocation(LocationPoint location) {
        // Mean recomputed from running sums. Example: latitudes 10 and 20 give 15.
        pointCount++;
        latitudeSum += location.latitude;
        longitudeSum += location.longitude;
        averageLocation.latitude = latitudeSum / pointCount;
        averageLocation.longitude = longitudeSum / pointCount;
    }

    @Override
    public String toString() {
        // Minutes via integer division then float: 90,000 ms → 1500 → 1.5m. Formats use the
        // default time zone; lastLocation must be non-null.
        String range = new SimpleDateFormat("MM-dd HH:mm").format(new Date(startTime)) + " to " + new SimpleDateFormat("HH:mm").format(new Date(endTime)) + " (" + (endTime - startTime) / 60L / 1000.0F + "m)";
        String link = "http://maps.google.com/maps?q=" + averageLocation.latitude + "," + averageLocation.longitude;
        return String.format("{ %s, \tlat: %.4f, lng: %.4f, link: %s }", range, lastLocation.latitude, lastLocation.longitude, link);
    }
}
