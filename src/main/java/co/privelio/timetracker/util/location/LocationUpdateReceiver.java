package co.privelio.timetracker.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import app.main.core.account.tracking.DataStore;

import app.util.a_2;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationUpdateReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    // Updates that arrive after tracking is disabled are dropped before anything is logged.
    if (!DataStore.isTrackingEnabled(context)) return;

    // One intent may carry a location result, an availability change, or both, so the two checks
    // run independently. Locations are only logged.
    if (LocationResult.hasResult(intent)) {
      LocationResult locationResult = LocationResult.extractResult(intent);
      List<Location> locations = locationResult.getLocations();
      for (Location location : locations) {
        a_2.a(context, "LocationUpdRec", "onLocationChanged: " + location);
      }
    }

    if (LocationAvailability.hasLocationAvailability(intent)) {
      LocationAvailability locationAvailability =
          LocationAvailability.extractLocationAvailability(intent);
      boolean hasAvailability = locationAvailability.isLocationAvailable();
      a_2.a(context, "LocationUpdRec", "Availability: " + hasAvailability);
    }
  }
}
