/*
 * Subscribes the shared TrackingScheduler's location client to location updates, which are
 * delivered by broadcast to LocationUpdateReceiver. It runs as a Play services task success
 * callback and ignores the result it is given. It logs each stage and stops with a log entry when
 * fine-location permission is missing. Otherwise it clears any earlier subscription tied to the
 * same PendingIntent and files a new request. StartUpdatesSuccessListener, which logs through this
 * object's context, receives the outcome of that request, and so does LocationFailureListener.
 */
package app.data.tracking;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import co.privelio.timetracker.util.location.LocationUpdateReceiver;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

public class LocationUpdatesStarter implements OnSuccessListener {
    public final Context context;
    public final LocationRequest request;
    public final TrackingScheduler trackingScheduler;

    public LocationUpdatesStarter(TrackingScheduler trackingScheduler, Context context, LocationRequest request) {
        this.trackingScheduler = trackingScheduler;
        this.context = context;
        this.request = request;
    }

    @Override
    public void onSuccess(Object locationSettingsResponse) {
        AppHelpers.appendLog(context, "LocationReceiveSetup", "• All good to start location updates");

        Intent intent = new Intent(context, LocationUpdateReceiver.class);
        // The same intent with request code 0 yields a PendingIntent equal to one made on an
        // earlier run, which is what lets removeLocationUpdates below find and drop the old
        // subscription.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        // Only fine location is checked; without it neither the removal nor the new request is
        // attempted, and the log line is the only trace.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppHelpers.appendLog(context, "LocationReceiveSetup", "• failed to start location updates because we don't have permission");
        } else {
            // stop anything that's monitoring our intent to make sure we never end up
            // with double or redundant subscriptions
            try{ trackingScheduler.locationClient.removeLocationUpdates(pendingIntent); } catch(Exception e) { e.printStackTrace(); };

            // now a new request, delivered to the pending intent
            // Both listeners attach to the result of this call and run on mainExecutor.
            Task pendingRequest = trackingScheduler.locationClient.requestLocationUpdates(request, pendingIntent);
            Executor mainExecutor = TaskExecutors.MAIN_THREAD;
            pendingRequest.addOnSuccessListener(mainExecutor, new StartUpdatesSuccessListener(this));
            pendingRequest.addOnFailureListener(mainExecutor, new LocationFailureListener(this));
        }
    }
}
