/*
 * Foreground service that keeps activity recognition running. onCreate builds the client and a
 * PendingIntent aimed at DetectedActivitiesIntentService, then waits for remote config before
 * requesting updates at the configured interval. onDestroy removes those updates through the same
 * PendingIntent. onStartCommand posts the foreground notification, switching its text to a
 * permission request when a needed permission is denied, and schedules the nightly reminder.
 * Listener classes report success and failure of both requesting and removing updates on the main
 * thread.
 */
package co.privelio.timetracker.util.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.account.NotificationHelper;
import app.account.StartUpHelper;
import app.data.tracking.ActivityRemovalFailureListener;
import app.data.tracking.AutomationOffListener;
import app.data.tracking.AutomationRunningListener;
import app.data.tracking.AutomationStartFailureListener;

import co.privelio.timetracker.R;
import co.privelio.timetracker.TrackedTimesActivity;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Executor;

public class BackgroundDetectedActivitiesService extends Service {

  public static final String TAG = BackgroundDetectedActivitiesService.class.getSimpleName();
  public PendingIntent pendingIntent;
  public ActivityRecognitionClient activityClient;
  public Intent serviceIntent;

  public IBinder binder = new LocalBinder();

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Declares no members, so a client that binds gets no access to the service through it.
   */
  public class LocalBinder extends Binder {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    activityClient = ActivityRecognition.getClient(this);
    serviceIntent = new Intent(this, DetectedActivitiesIntentService.class);
    // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 1, so the removal in onDestroy
    // names the same one the request used; it is mutable so the recognition results can be added
    // as extras on delivery.
    pendingIntent =
        PendingIntent.getService(this, 1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

    finishInit();
  }

  private void finishInit() {
    // Start activity detection once the remote config is loaded
    StartUpHelper.loadRemoteConfig().continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(@NonNull Task<Boolean> task) {
        // continueWith runs whether the config load succeeded or failed, so updates are requested
        // either way with whatever value the config then holds.
        long mDetectionPeriod = FirebaseRemoteConfig.getInstance()
            .getLong("activity_detection_interval"); // Detect activity period in seconds
        requestActivityUpdatesButtonHandler(mDetectionPeriod);
        return null;
      }
    });
  }

  private void requestActivityUpdatesButtonHandler(long detectionInterval) {
    // The interval is configured in seconds; for example, 180 becomes 180,000 ms.
    Task task = activityClient.requestActivityUpdates(detectionInterval * DateUtils.SECOND_IN_MILLIS, pendingIntent);
    Executor executor = TaskExecutors.MAIN_THREAD;
    task.addOnSuccessListener(executor, new AutomationRunningListener(this));
    task.addOnFailureListener(executor, new AutomationStartFailureListener(this));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    removeActivityUpdatesButtonHandler();
  }

  private void removeActivityUpdatesButtonHandler() {
    Task task = activityClient.removeActivityUpdates(pendingIntent);
    Executor executor = TaskExecutors.MAIN_THREAD;
    task.addOnSuccessListener(executor, new AutomationOffListener(this));
    task.addOnFailureListener(executor, new ActivityRemovalFailureListener(this));
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    boolean locationNG = (ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED);
    // The activity recognition runtime permission exists only from Android Q, so below that it
    // counts as granted.
    boolean activityRecognitionNG  = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED);
    // Below Android N no foreground notification is posted and startForeground is not called.
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // Channels exist only from Android O; this silent channel's id "2" is the one the builder
        // below posts to.
        NotificationChannel notificationChannel =
            new NotificationChannel("2", "Background Service", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setSound(null, null);
        NotificationManager mNotificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(notificationChannel);
      }

      final Intent foregroundServiceNotificationIntent =
          new Intent(this, TrackedTimesActivity.class);
      PendingIntent pending =
          PendingIntent.getActivity(this, 0, foregroundServiceNotificationIntent, PendingIntent.FLAG_IMMUTABLE);

      String title = getString(R.string.foreground_notification_text);
      String text = getString(R.string.foreground_notification_subtext);

      // Ask for the missing permissions instead
      if (locationNG || activityRecognitionNG) {
        title = getString(R.string.foreground_notification_permission_title);
        text = getString(R.string.foreground_notification_permission_subtext);
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "2");
      builder.setContentTitle(title);
      builder.setContentText(text);
      // Repeated start commands refresh the same notification, id 1, without alerting again.
      builder.setOnlyAlertOnce(true);
      builder.setSmallIcon(R.mipmap.ic_notification);
      builder.setContentIntent(pending);
      Notification notification = builder.build();
      startForeground(1, notification);
    }
    super.onStartCommand(intent, flags, startId);
    // A failure to schedule the reminder is only recorded to Crashlytics, so it cannot stop the
    // service from starting.
    try {
      NotificationHelper.scheduleNightlyReminder(this);
    } catch (Exception ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
    // START_STICKY asks the system to recreate the service after killing it, in which case
    // onStartCommand may get a null intent.
    return START_STICKY;
  }
}
