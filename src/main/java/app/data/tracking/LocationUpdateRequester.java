/*
 * Runs as a task continuation that builds one LocationRequest from four Firebase Remote Config
 * values, then asks the settings client whether the device settings allow it. A passing check
 * hands the same request to LocationUpdatesStarter, and a failing one goes to
 * SettingsCheckFailureListener, both on the main thread. The continuation itself returns null, so
 * its result carries no information.
 */
package app.data.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class LocationUpdateRequester implements Continuation<Boolean, Object> {
    public final TrackingScheduler scheduler;
    public final Context context;

    public LocationUpdateRequester(TrackingScheduler scheduler, Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    @Override
    public Object then(@NonNull Task<Boolean> backoffTask) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The three times are read as seconds and multiplied by 1000 below because LocationRequest
        // takes milliseconds, e.g. an interval of 30 becomes 30000.
        long interval = remoteConfig.getLong("location_update_interval");
        long fastestInterval = remoteConfig.getLong("location_update_fastest_interval");
        long maxWaitTime = remoteConfig.getLong("location_max_wait_time");
        // Narrowed to int for setPriority, so the config value is expected to be one of
        // LocationRequest's priority constants.
        int priority = (int) remoteConfig.getLong("location_priority");
        LocationRequest request = LocationRequest.create();
        long intervalMillis = interval * 1000L;
        request.setInterval(intervalMillis);
        long fastestMillis = fastestInterval * 1000L;
        request.setFastestInterval(fastestMillis);
        long maxWaitMillis = maxWaitTime * 1000L;
        request.setMaxWaitTime(maxWaitMillis);
        request.setPriority(priority);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(request);
        // On success LocationUpdatesStarter receives this request; on failure
        // SettingsCheckFailureListener handles it.
        Task settingsTask = LocationServices.getSettingsClient(context).checkLocationSettings(
                new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build());
        // The starter receives the exact request that went through the settings check.
        LocationUpdatesStarter onSettingsOk = new LocationUpdatesStarter(scheduler, context, request);
        Executor mainExecutor = TaskExecutors.MAIN_THREAD;
        settingsTask.addOnSuccessListener(mainExecutor, onSettingsOk);
        settingsTask.addOnFailureListener(mainExecutor, new SettingsCheckFailureListener(scheduler, context));

        // The settings outcome reaches callers only through the two listeners, never through this
        // return value.
        return null;
    }
}
