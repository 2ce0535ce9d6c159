/*
 * Handles fused location broadcasts: when tracking is enabled it writes each delivered location
 * and any availability change to the app log, and when tracking is off it drops the broadcast
 * unread.
 */
package co.privelio.timetracker.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import app.data.tracking.AppUtils;

import app.util.AppHelpers;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.List;
import java.util.Locale;

public class LocationUpdateReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (!AppUtils.isTrackingEnabled(context)) return;

    // An intent can carry a location result, an availability report, both or neither, so each is
    // checked separately.
    if (LocationResult.hasResult(intent)) {
      LocationResult locationResult = LocationResult.extractResult(intent);
      List<Location> locations = locationResult.getLocations();
      // Locale.US keeps the decimal point a dot whatever the device language. "et" is elapsed
      // realtime in ms (for example, 5,000,000,000 ns becomes 5000), and "vel" with its trailing
      // space appears only when a speed is known.
      for (Location location : locations) {
        // Written in the form LogActivityParser.locationPattern reads (Location.toString no longer
        // prints the accuracy as a whole number).
        AppHelpers.appendLog(context, "LocationUpdRec", String.format(Locale.US, "onLocationChanged: Location[%s %.6f,%.6f hAcc=%.0f et=%d %s]", location.getProvider(), location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getElapsedRealtimeNanos() / 1000000L, location.hasSpeed() ? String.format(Locale.US, "vel=%.2f ", location.getSpeed()) : ""));
      }
    }

    if (LocationAvailability.hasLocationAvailability(intent)) {
      LocationAvailability locationAvailability =
          LocationAvailability.extractLocationAvailability(intent);
      boolean hasAvailability = locationAvailability.isLocationAvailable();
      AppHelpers.appendLog(context, "LocationUpdRec", "Availability: " + hasAvailability);
    }
  }
}
