package app.data.tracking;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.room.TypeConverter;

import app.data.format.Prefs;
import app.data.tracking.remote.ClearIgnoredInAreaTask;
import app.data.tracking.remote.LatestLocationMarker;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationRepository;

import co.privelio.timetracker.App;
import co.privelio.timetracker.R;
import co.privelio.timetracker.SettingsActivity;
import co.privelio.timetracker.util.location.BackgroundDetectedActivitiesService;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Static helpers shared by the account and tracking code: Tasks, the signed-in Google account and
 * the automatic-tracking state (the on/off switch, the status it works out and the settings that
 * resolve a paused status).
 */
public class AppUtils {
    /**
     * The user's on/off switch for automatic tracking (1 on, 0 off), seeded by StartUpHelper.
     */
    private static final String TRACKING_SWITCH_KEY = "automation-manual-switch";

    /**
     * The status getTrackingStatus worked out last; null until it first runs in this process.
     */
    private static TrackingStatus lastTrackingStatus;

    public static <T> Task<T> forResult(T result) {
        return Tasks.forResult(result);
    }

    public static <T> Task<T> forException(Exception exception) {
        return Tasks.forException(exception);
    }

    public static <T> Task<T> call(Executor executor, Callable<T> callable) {
        return Tasks.call(executor, callable);
    }

    public static Task<Void> whenAll(Task<?>... tasks) {
        return Tasks.whenAll(tasks);
    }

    public static <T> Task<List<T>> whenAllSuccess(Task<?>... tasks) {
        return Tasks.whenAllSuccess(tasks);
    }

    /**
     * Blocks until the task completes; must not run on the main thread.
     */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        return Tasks.await(task);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Whether tracking should run now: the switch is on and tracking is not paused by the days or
     * hours set in Settings, airplane mode or disabled location services. Permissions are not
     * checked here. A null context falls back to App.context.
     */
    public static boolean isTrackingEnabled(Context context) {
        if (context == null) {
            context = App.context;
        }
        return pausedStatus(context) == null;
    }

    public static void setTrackingEnabled(boolean enabled) {
        Prefs.getInstance(App.context).putLong(TRACKING_SWITCH_KEY, enabled ? 1L : 0L);
    }

    /**
     * Works out the status from the switch, the tracking days and hours, airplane mode, location
     * services and the permissions, and keeps it as the last status. A running tracker reports
     * the current location; ResolveTrackingStatusTask refines that against the stored locations.
     */
    public static TrackingStatus getTrackingStatus(Context context) {
        if (context == null) {
            context = App.context;
        }
        TrackingStatus status = pausedStatus(context);
        if (status == null) {
            status = hasTrackingPermissions(context)
                    ? TrackingStatus.TRACKING_STATUS_CURRENT_LOCATION
                    : TrackingStatus.TRACKING_STATUS_PERMISSION_REQ;
        }
        lastTrackingStatus = status;
        return status;
    }

    /**
     * The status kept by the last getTrackingStatus, worked out now if there is none yet.
     */
    public static TrackingStatus getLastTrackingStatus(Context context) {
        if (lastTrackingStatus == null) {
            return getTrackingStatus(context);
        }
        return lastTrackingStatus;
    }

    /**
     * Null when tracking should run; otherwise the off or paused status that stops it.
     */
    private static TrackingStatus pausedStatus(Context context) {
        if (Prefs.getInstance(context.getApplicationContext()).getLong(TRACKING_SWITCH_KEY) <= 0) {
            return TrackingStatus.TRACKING_STATUS_OFF;
        }
        // Week days are stored as DAY_OF_WEEK numbers, "1" (Sunday) to "7" (Saturday).
        Set<String> days = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("tracking_week_days", null);
        if (days == null) {
            days = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.tracking_week_days_default)));
        }
        if (!days.contains(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))) {
            return TrackingStatus.TRACKING_STATUS_PAUSED_TODAY;
        }
        long now = System.currentTimeMillis();
        long start = Prefs.getTimeOfDay(context, "tracking_start_time", context.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_HOUR), context.getResources().getInteger(R.integer.DEFAULT_TRACK_START_TIME_MINUTE));
        long stop = Prefs.getTimeOfDay(context, "tracking_stop_time", context.getResources().getInteger(R.integer.DEFAULT_TRACK_STOP_TIME_HOUR), context.getResources().getInteger(R.integer.DEFAULT_TRACK_STOP_TIME_MINUTE));
        // A stop time before the start time spans midnight.
        boolean inHours = start <= stop ? (now >= start && now < stop) : (now >= start || now < stop);
        if (!inHours) {
            return TrackingStatus.TRACKING_STATUS_PAUSED_HOUR;
        }
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return TrackingStatus.TRACKING_STATUS_PAUSED_AIRPLANE_MODE;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager)) {
            return TrackingStatus.TRACKING_STATUS_PAUSED_LOCATION_SERVICES_DISABLED;
        }
        return null;
    }

    /**
     * The permissions TrackingAlarmClockReceiver needs to start tracking.
     */
    private static boolean hasTrackingPermissions(Context context) {
        boolean location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;
        boolean activity = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_DENIED;
        boolean background = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return location && activity && background;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        String serviceName = BackgroundDetectedActivitiesService.class.getName();
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tapped while paused by the schedule, it opens the schedule settings; at an ignored place it
     * tracks that place again by turning the ignored blocks around the current location into
     * discarded ones.
     */
    public static void resumeTracking(Context context) {
        TrackingStatus status = getTrackingStatus(context);
        if (status == TrackingStatus.TRACKING_STATUS_PAUSED_TODAY || status == TrackingStatus.TRACKING_STATUS_PAUSED_HOUR) {
            openScheduleSettings(context);
            return;
        }
        final LocationRepository repository = LocationRepository.getInstance(context);
        call(LocationRepository.executor, new Callable<Void>() {
            @Override
            public Void call() {
                LocalLocation current = new LatestLocationMarker(repository).call();
                if (current != null) {
                    new ClearIgnoredInAreaTask(repository, current.centerLat, current.centerLng).call();
                }
                return null;
            }
        });
    }

    /**
     * Tapped while airplane mode pauses tracking: opens the airplane-mode settings.
     */
    public static void resolveAirplaneModePause(Context context) {
        openAirplaneModeSettings(context);
    }

    /**
     * Tapped while disabled location services pause tracking: opens the location settings.
     */
    public static void resolveLocationServicesPause(Context context) {
        openLocationSettings(context);
    }

    public static void openAirplaneModeSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    /**
     * Opens the app's settings, where the tracking days and hours are set.
     */
    public static void openScheduleSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @TypeConverter
    public static Integer fromMarkType(LocalLocation.MarkType markType) {
        return markType == null ? null : markType.code;
    }

    @TypeConverter
    public static LocalLocation.MarkType toMarkType(Integer code) {
        if (code == null) {
            return null;
        }
        for (LocalLocation.MarkType markType : LocalLocation.MarkType.values()) {
            if (markType.code == code) {
                return markType;
            }
        }
        return null;
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }
}
