/*
 * The setup gives every test tracking on all days, an hour either side of now, airplane mode off,
 * an empty log and an empty location store. Fixes and activities are built as Play services sends
 * them and handed to LocationUpdateReceiver and DetectedActivitiesIntentService. Those append
 * lines to the app's log, and deliver rewrites the new lines' timestamps to 10 January 2024.
 * unmarked then runs LogActivityParser over the log and reads back the LocalLocation records it
 * stored without a mark. Other tests read the toggle text, the tracking status, the alarms aimed
 * at TrackingAlarmClockReceiver, started services and toasts. LogActivityParser and
 * LocationRepository are shared singletons, so each test waits for their work before and after it
 * runs.
 */
package app.data.tracking;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.TestTasks;
import app.StartedApp;
import app.data.format.Prefs;
import app.data.tracking.remote.DeleteAllLocationsTask;
import app.data.tracking.remote.LocalLocation;
import app.data.tracking.remote.LocationRepository;
import app.data.tracking.remote.UnmarkedLocationsQuery;
import app.util.AppHelpers;
import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.SettingsActivity;
import co.privelio.timetracker.util.location.BackgroundDetectedActivitiesService;
import co.privelio.timetracker.util.location.DetectedActivitiesIntentService;
import co.privelio.timetracker.util.location.LocationUpdateReceiver;
import co.privelio.timetracker.util.location.TrackingAlarmClockReceiver;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Automatic tracking: the switch and its status, permissions, alarms, and fixes and activities
 * logged by the receivers and turned into blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @org.junit.After
    public void settle() {
        // Runs what the test left queued, so it cannot act during the next test's setup.
        TestTasks.settle();
    }

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    // a stay and a place about a kilometre away
    private static final double LAT = 48.8584, LNG = 2.2945, FAR_LAT = 48.8674;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The repository is bound to this test's application, whose database the setup empties.
     */
    private final LocationRepository repository = LocationRepository.getInstance(app);

    @Before
    public void trackedEveryDayAroundNowWithAnEmptyLog() throws Exception {
        // Starts the app's singletons before any preference is written.
        StartedApp.bootstrap();
        // All seven day values make today a tracking day whatever the date.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("tracking_week_days", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7"))).commit();
        trackAroundNow();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        new File(AppHelpers.logFilePath(app)).delete();
        Prefs.getInstance(app).putLong("Last-Log-Location", 0);
        // The store is emptied on the repository's executor and awaited, so no delete is still
        // pending when the test starts.
        await(AppUtils.call(LocationRepository.executor, new DeleteAllLocationsTask(repository)));
    }

    /**
     * Re-centring the window on the current time keeps the status active even as a test's
     * deliveries take time.
     */
    private void trackAroundNow() {
        long now = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("tracking_start_time", now - TimeUnit.HOURS.toMillis(1))
                .putLong("tracking_stop_time", now + TimeUnit.HOURS.toMillis(1)).commit();
    }

    /**
     * Keeps only alarms whose PendingIntent targets TrackingAlarmClockReceiver, leaving out others
     * such as the nightly reminder.
     */
    private List<ScheduledAlarm> trackingAlarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (TrackingAlarmClockReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private static String toggle(HomeActivity home) {
        // Reads the label that shows On, Off or Paused.
        return ((TextView) home.findViewById(R.id.tracking_toggle_text)).getText().toString();
    }

    /**
     * Hands the app what Play services sends, then dates the log lines it wrote at the given time
     * of 10 January 2024 (the log stamps them with the time of writing).
     */
    private void deliver(Runnable delivery, String at) throws Exception {
        File log = new File(AppHelpers.logFilePath(app));
        // The length before delivery marks where the new lines start, so earlier, already dated
        // lines stay untouched.
        long before = log.length();
        trackAroundNow();
        delivery.run();
        // The receiver writes asynchronously; the file growing is the sign it has logged.
        waitFor(() -> log.length() > before);
        byte[] all = Files.readAllBytes(log.toPath());
        String written = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
        // The date and time that open each new line are replaced: at "09:15" gives "2024-01-10
        // 09:15:00.000 |".
        String dated = written.replaceAll("(?m)^\\S+ \\S+ \\|", "2024-01-10 " + at + ":00.000 |");
        // The old part and the re-dated new part are written back in order, so the log stays
        // sorted by time.
        Files.write(log.toPath(), (new String(all, 0, (int) before, StandardCharsets.UTF_8) + dated).getBytes(StandardCharsets.UTF_8));
    }

    private void fix(double lat, String at) throws Exception {
        // A fused fix with 10 m accuracy, on LNG at the given latitude.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        // The result goes under the extra key that LocationResult is read from, sent as a
        // broadcast to the receiver.
        Intent intent = new Intent(app, LocationUpdateReceiver.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        deliver(() -> app.sendBroadcast(intent), at);
    }

    private void activity(int type, String at) throws Exception {
        // An activity at 100 confidence, stamped with the current wall and elapsed clocks.
        Intent intent = new Intent(app, DetectedActivitiesIntentService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, 100), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // The intent service is built and its command run directly rather than started through the
        // app.
        deliver(() -> Robolectric.buildIntentService(DetectedActivitiesIntentService.class, intent).create().startCommand(0, 1), at);
    }

    /** A stay at the place from 09:00 to 09:30, then a move away at 09:33 and a fix there at 09:40. */
    private void stayAndLeave(String hour) throws Exception {
        fix(LAT, hour + ":00");
        activity(DetectedActivity.STILL, hour + ":01");
        fix(LAT, hour + ":15");
        fix(LAT, hour + ":30");
        activity(DetectedActivity.IN_VEHICLE, hour + ":33");
        fix(FAR_LAT, hour + ":40");
    }

    private ArrayList<LocalLocation> unmarked() throws Exception {
        // the parse dates sessions from the tracking start time of their own day
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("tracking_start_time").commit();
        // a parse still running for an earlier test's application would be joined
        waitFor(() -> LogActivityParser.getInstance().parseTask == null || LogActivityParser.getInstance().parseTask.isComplete());
        // Points the shared parser at this test's application and its log before the parse.
        LogActivityParser.getInstance().setContext(app);
        await(LogActivityParser.getInstance().getParseTask());
        // Returns only records that carry no mark, run on the repository's executor.
        return await(AppUtils.call(LocationRepository.executor, new UnmarkedLocationsQuery(repository)));
    }

    /**
     * 10 January 2024, the date deliver writes, at the given time with zero seconds.
     */
    private static long at(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.JANUARY, 10, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void homesToggleTurnsTrackingOnWithItsAlarmsAndOffCancelsThem() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Starts from off so the first tap turns tracking on.
        AppUtils.setTrackingEnabled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The label updates asynchronously after the activity starts.
        waitFor(() -> "Off".equals(toggle(home)));
        assertTrue(trackingAlarms().isEmpty());

        TestTasks.click(home.findViewById(R.id.toggle_touch_area));
        waitFor(() -> "On".equals(toggle(home)));
        // every 5 minutes, and at the start and stop times
        assertEquals(3, trackingAlarms().size());

        TestTasks.click(home.findViewById(R.id.toggle_touch_area));
        waitFor(() -> "Off".equals(toggle(home)));
        assertTrue(trackingAlarms().isEmpty());
        // Switching off also clears the stored setting, not just the label and the alarms.
        assertFalse(AppUtils.isTrackingEnabled(app));
    }

    @Test
    public void withoutPermissionsTheRationaleAsksForThemAndDecliningSwitchesTrackingOff() throws Exception {
        AppUtils.setTrackingEnabled(true);
        // Enabled without permissions, the status asks for them, and Home opens the rationale
        // dialog.
        assertEquals(TrackingStatus.TRACKING_STATUS_PERMISSION_REQ, AppUtils.getTrackingStatus(app));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Declining the rationale switches tracking off.
        TestTasks.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(() -> "Off".equals(toggle(home)));
        assertTrue(trackingAlarms().isEmpty());

        TestTasks.click(home.findViewById(R.id.toggle_touch_area));
        // Accepting the rationale requests all three permissions at once.
        TestTasks.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(111, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        // the user grants location but not in the background
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        // The result is handed to the activity directly; with background location denied, tracking
        // stays off and no alarms are set.
        home.onRequestPermissionsResult(111, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> "Off".equals(toggle(home)));
        assertTrue(trackingAlarms().isEmpty());
    }

    @Test
    public void theStatusReadsPausedOutsideTheTrackingDaysAndHoursAndInAirplaneMode() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppUtils.setTrackingEnabled(true);
        // Calendar's DAY_OF_WEEK values 1 to 7 are the strings the day set holds.
        String today = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        HashSet<String> otherDays = new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
        otherDays.remove(today);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("tracking_week_days", otherDays).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With today left out, the status becomes paused for the day.
        waitFor(() -> home.trackingStatus == TrackingStatus.TRACKING_STATUS_PAUSED_TODAY);
        assertEquals("Paused", toggle(home));
        // a tap opens the settings where the days are chosen
        TestTasks.click(home.findViewById(R.id.toggle_touch_area));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        long now = System.currentTimeMillis();
        // Today is a tracking day, but the window opens in an hour, so the pause is for the hour.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("tracking_week_days", Collections.singleton(today))
                .putLong("tracking_start_time", now + TimeUnit.HOURS.toMillis(1))
                .putLong("tracking_stop_time", now + TimeUnit.HOURS.toMillis(2)).commit();
        assertEquals(TrackingStatus.TRACKING_STATUS_PAUSED_HOUR, AppUtils.getTrackingStatus(app));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("tracking_start_time", now - TimeUnit.HOURS.toMillis(1)).commit();
        // With the window around now, only airplane mode pauses tracking.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(TrackingStatus.TRACKING_STATUS_PAUSED_AIRPLANE_MODE, AppUtils.getTrackingStatus(app));
        // isTrackingEnabled reports false while airplane mode pauses tracking, though the setting
        // is on.
        assertFalse(AppUtils.isTrackingEnabled(app));
    }

    @Test
    public void aRebootReArmsTheAlarmsAndStartsTheTrackingService() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppUtils.setTrackingEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The same three alarms as switching on by hand.
        assertEquals(3, trackingAlarms().size());
        List<ComponentName> started = new ArrayList<>();
        // Drains every service start recorded since boot, since several may be queued.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent());
        }
        assertTrue(started.contains(new ComponentName(app, BackgroundDetectedActivitiesService.class)));
    }

    @Test
    public void theTrackingServiceRunsInTheForegroundAndArmsTheNightlyReminder() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Reminders on with no day switched off, so the nightly reminder is due.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_reminders_enabled", true)
                .putStringSet("disable_notif_week_days", new HashSet<>()).commit();
        // create and startCommand run the service's start path, which puts it in the foreground
        // and sets its alarms.
        BackgroundDetectedActivitiesService service = Robolectric.buildService(BackgroundDetectedActivitiesService.class).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("2", shown.getChannelId());
        assertEquals(app.getString(R.string.foreground_notification_text), shown.extras.getString(Notification.EXTRA_TITLE));
        boolean nightly = false;
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The reminder is told apart by its notification id extra.
            nightly |= shadowOf(alarm.operation).getSavedIntent().getIntExtra("the-notif-id", 0) == 1899;
        }
        assertTrue(nightly);
        // no Play services here: the activity recognition request fails and the user is told
        waitFor(() -> app.getString(R.string.automation_failed_start).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fixesAndActivitiesFromPlayServicesEndAsAnUnclassifiedBlockThatHomeCounts() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppUtils.setTrackingEnabled(true);
        // a fix logged with decimal commas is passed over
        Files.write(new File(AppHelpers.logFilePath(app)).toPath(), "2024-01-10 08:50:00.000 | onLocationChanged: Location[fused 48,858400,2,294500 hAcc=10 et=0]\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        stayAndLeave("09");
        // Removed before Home starts its own parse, for the same reason as in unmarked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("tracking_start_time").commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home shows the count once its parse has stored the block.
        waitFor(() -> home.findViewById(R.id.unclassified_count_label).getVisibility() == View.VISIBLE);
        assertEquals("1 tracked time to review", ((TextView) home.findViewById(R.id.unclassified_count_label)).getText().toString());

        LocalLocation block = unmarked().get(0);
        // The stay starts at its first fix, 09:00.
        assertEquals(at(9, 0), block.startTime);
        // the stay ends when the user started moving
        assertEquals(at(9, 33), block.endTime);
        // The centre is the stay's place, not the far fix.
        assertEquals(LAT, block.centerLat, 0.0001);
        assertEquals(LNG, block.centerLng, 0.0001);
    }

    @Test
    public void aStayUnderTenMinutesOrAtAPlaceTheUserIgnoredStoresNoBlock() throws Exception {
        AppUtils.setTrackingEnabled(true);
        // Five minutes at the place, then a move away and a single fix back there: no stay reaches
        // ten minutes.
        fix(LAT, "08:00");
        fix(LAT, "08:05");
        fix(FAR_LAT, "08:08");
        fix(LAT, "08:20");
        assertTrue(unmarked().isEmpty());

        stayAndLeave("09");
        LocalLocation stay = unmarked().get(0);
        // Marks the first stay as ignored, so the place counts as one the user ignored.
        await(repository.saveMark(stay.recordId, LocalLocation.MarkType.MARK_AS_IGNORED_BY_USER));
        stayAndLeave("10");
        // The marked stay is no longer unmarked, and the new stay at the same place gives no
        // unmarked block.
        assertTrue(unmarked().isEmpty());
    }
}
