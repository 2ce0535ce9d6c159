/*
 * Keeps the tracking alarms in line with the tracking status and, when called from an activity,
 * checks that the location and activity permissions are in place. Each scheduling call sends
 * TrackingAlarmClockReceiver an immediate broadcast. It then cancels its three alarms and re-arms
 * them unless tracking is off. If forceSwitchOff is set and background location is missing, it
 * disables tracking. If any permission is missing otherwise, it shows a dialog whose buttons hand
 * over to PermissionRequestListener or PermissionDeclineListener.
 */
package app.data.tracking;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.data.format.Prefs;

import co.privelio.timetracker.App;
import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.util.location.TrackingAlarmClockReceiver;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TrackingScheduler {
    /**
     * Shared instance, created when the class loads; PermissionDeclineListener reschedules through
     * it.
     */
    public static TrackingScheduler instance = new TrackingScheduler();

    /**
     * Assigned outside this class; LocationUpdatesStarter removes and requests updates through it,
     * so it must be set before that callback runs.
     */
    public FusedLocationProviderClient locationClient;
    public void scheduleTracking(Context context) {
        scheduleTrackingAlarms(context, false);
    }

    /**
     * Updates the time intervals at which we track our location
     */
    public void scheduleTrackingAlarms(Context context, boolean forceSwitchOff) {
        // Alarms are always built on App.context. The context parameter only decides whether
        // permissions are checked.
        Context ctx = App.context;
        Prefs.getInstance(ctx.getApplicationContext());
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, TrackingAlarmClockReceiver.class);
        // Distinct request codes keep the three PendingIntents separate although they wrap the
        // same intent, and matching earlier ones lets the cancel calls below clear alarms from
        // previous runs.
        PendingIntent startIntent = PendingIntent.getBroadcast(ctx, 13397, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopIntent = PendingIntent.getBroadcast(ctx, 13395, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 13396, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Start and stop come from saved preferences, with default hour and minute resources as
        // fallback, and each serves directly as an RTC_WAKEUP trigger time below.
        long start = Prefs.getTimeOfDay(ctx, "tracking_start_time", ctx.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_HOUR), ctx.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_MINUTE));
        long stop = Prefs.getTimeOfDay(ctx, "tracking_stop_time", ctx.getResources().getInteger(R.integer.DEFAULT_TRACK_STOP_TIME_HOUR), ctx.getResources().getInteger(R.integer.DEFAULT_TRACK_STOP_TIME_MINUTE));
        ctx.sendBroadcast(intent);
        if (am != null) {
            // alarm calls may throw IllegalStateException
            try {
                am.cancel(alarmIntent);
                am.cancel(startIntent);
                am.cancel(stopIntent);
                // Switched off, the alarms stay cancelled; the broadcast above has already let the
                // receiver stop tracking.
                if (AppUtils.getTrackingStatus(ctx) != TrackingStatus.TRACKING_STATUS_OFF) {
                    // The alarm repeats every 1000 * 60 * 5 = 300000 ms, which is five minutes,
                    // and first fires one second from now; plain RTC does not wake the device,
                    // unlike the start and stop alarms.
                    am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000, 1000L * 60 * 5, alarmIntent);
                    // These are one-shot alarms one second after the start and stop times;
                    // AlarmManager fires an alarm at once if that time has already passed.
                    am.set(AlarmManager.RTC_WAKEUP, start + 1000, startIntent);
                    am.set(AlarmManager.RTC_WAKEUP, stop + 1000, stopIntent);
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // permissions are only requested when called from an activity
        if (!(context instanceof Activity)) return;
        if (!AppUtils.isTrackingEnabled(null)) {
            return;
        }
        // A permission counts as granted unless it is explicitly denied. Activity recognition and
        // background location are checked only on Android 10 (Q) and later and count as granted
        // below that.
        boolean gpsPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;
        boolean activityPermissionGranted = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_DENIED);
        boolean locationPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !(ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);
        // With forceSwitchOff set, missing background location turns tracking off instead of
        // prompting; the nested call passes false, so this branch cannot run again.
        if (forceSwitchOff && !locationPermissionGranted) {
            AppUtils.setTrackingEnabled(false);
            instance.scheduleTracking(context);
            if (context instanceof HomeActivity) {
                ((HomeActivity)context).refreshTrackingStatus();
            }
            return;
        }
        if (!gpsPermissionGranted || !activityPermissionGranted || !locationPermissionGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.permission_reason_alert_title));
            builder.setMessage(context.getString(R.string.permission_reason_alert_body));
            builder.setPositiveButton(R.string.yes, new PermissionRequestListener(this, context));
            builder.setNegativeButton(R.string.cancel, new PermissionDeclineListener(this, context));
            Dialog permissionAlert = builder.create();
            // Touching outside does not close the dialog, so the user must pick one of the two
            // buttons.
            permissionAlert.setCanceledOnTouchOutside(false);
            permissionAlert.show();
        }
    }
}
