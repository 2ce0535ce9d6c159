/*
 * Reconciles activity tracking with the user's setting each time its alarm fires. When
 * BackgroundDetectedActivitiesService runs but tracking is off, it removes the location updates
 * and stops the service. When the service is stopped but tracking is on and the needed permissions
 * are granted, it starts the service and requests location updates once remote config loads. When
 * the running state and the setting already agree, nothing changes.
 */
package co.privelio.timetracker.util.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.account.StartUpHelper;
import app.data.tracking.AppUtils;
import app.data.tracking.LocationUpdateRequester;
import app.data.tracking.LogActivityParser;
import app.data.tracking.TrackingScheduler;

import app.util.AppHelpers;

import com.google.android.gms.location.LocationServices;

public class TrackingAlarmClockReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    boolean serviceRunning = AppUtils.isServiceRunning(context);
    Log.i("WorkClock", "Tracking Service Check isRunning: "+serviceRunning);
    boolean trackingEnabled = AppUtils.isTrackingEnabled(context);
    if (serviceRunning && !trackingEnabled) {
      // Stop the location updates before stopping the service
      TrackingScheduler scheduler = TrackingScheduler.instance;
      scheduler.locationClient = LocationServices.getFusedLocationProviderClient(context);
      // removeLocationUpdates matches by PendingIntent equality, so this has to describe the same
      // broadcast, LocationUpdateReceiver with request code 0, that the updates were requested
      // with.
      PendingIntent broadcast = PendingIntent.getBroadcast(context, 0,
          new Intent(context, LocationUpdateReceiver.class), PendingIntent.FLAG_MUTABLE);
      // A failure to remove updates is only printed, and the service is stopped anyway.
      try {
        scheduler.locationClient.removeLocationUpdates(broadcast);
      } catch (Exception e) {
        e.printStackTrace();
      }
      context.stopService(new Intent(context, BackgroundDetectedActivitiesService.class));
      AppHelpers.appendLog(context, "LocationUpdRec", "Tracking Stopped");
      Log.e("WorkClock", "Stop services");
    }
    if (!serviceRunning && trackingEnabled) {
      LogActivityParser.getInstance().setContext(context);
      boolean locationNG = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED);
      boolean activityRecognitionNG  = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED);
      // From Android Q, background location and activity recognition are required as well; below Q
      // only fine location is checked.
      boolean backgroundLocationNG  = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);

      if (!locationNG && !activityRecognitionNG && !backgroundLocationNG) {
        TrackingScheduler.instance.locationClient = LocationServices.getFusedLocationProviderClient(context);

        Intent serviceIntent = new Intent(context, BackgroundDetectedActivitiesService.class);
        // From Android O a background start has to use startForegroundService, which the service
        // answers by calling startForeground in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(serviceIntent);
        } else {
          context.startService(serviceIntent);
        }
        StartUpHelper.loadRemoteConfig().continueWith(new LocationUpdateRequester(TrackingScheduler.instance, context));

      } else {
        // Without the permissions nothing is started; only a toast and a log entry report it.
        Toast.makeText(context, "WorkClock needs permissions to work", Toast.LENGTH_SHORT).show();
        Log.e("WorkClock", "WorkClock needs permissions to work");
      }
      Log.e("WorkClock", "Start services");
    }
  }

}
