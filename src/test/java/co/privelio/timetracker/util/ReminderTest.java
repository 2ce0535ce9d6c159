/*
 * Covers the reminder a punch-out arms, from the scheduled alarm to the posted notification and
 * its snooze, on an app bootstrapped before each test. punchOut stores a timer start in AppPrefs
 * and broadcasts the punch-out action to TimerControlBroadcastReceiver. reminderAlarm then picks
 * out the scheduled alarm aimed at NotificationScheduledPublisher with notification id 1898, and
 * dueAt converts that alarm's trigger time to wall-clock time. Sending the alarm's PendingIntent
 * posts notification 1898, and sending that notification's first action snoozes it.
 */
package co.privelio.timetracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.TestTasks;
import app.StartedApp;
import co.privelio.timetracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The punch-in reminder that a punch-out arms, its posting and its snooze.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @org.junit.After
    public void settle() {
        TestTasks.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void startedApp() throws Exception {
        StartedApp.bootstrap();
    }

    /** Punches out from the notification a timer started at the given time. */
    private void punchOut(long start) {
        // The receiver reads the running timer's start from this key, so without it no timer would
        // be running; commit makes the write visible before the broadcast.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putLong("timer_start_key", start).commit();
        app.sendBroadcast(new Intent(app, TimerControlBroadcastReceiver.class).setAction("co.privelio.PUNCHOUT"));
        // Idling the main looper delivers the broadcast, so the reminder alarm exists once this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void disableDays(Set<String> days) {
        // Days are the Calendar day-of-week numbers as strings, from "1" for Sunday to "7" for
        // Saturday.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("disable_notif_week_days", days).commit();
    }

    private ScheduledAlarm reminderAlarm() {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Other alarms may be scheduled too, so the match needs both the target component and
            // the notification id; null when none matches.
            if (NotificationScheduledPublisher.class.getName().equals(fired.getComponent().getClassName())
                    && fired.getIntExtra("the-notif-id", 0) == 1898) {
                return alarm;
            }
        }
        return null;
    }

    /** The wall-clock time the elapsed-realtime alarm goes off. */
    private static long dueAt(ScheduledAlarm alarm) {
        // For example, a trigger 10,000 ms past the current elapsed time gives now plus ten
        // seconds.
        return System.currentTimeMillis() + alarm.triggerAtTime - SystemClock.elapsedRealtime();
    }

    @Test
    public void punchOutArmsThePunchInReminderOnTheNextEnabledWeekdayAndItIsPosted() throws Exception {
        long start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(start + TimeUnit.DAYS.toMillis(3));
        Set<String> disabled = new HashSet<>();
        // Every weekday except the one three days after the start is disabled; with a Monday
        // start, only Thursday stays enabled.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (day != due.get(Calendar.DAY_OF_WEEK)) {
                disabled.add(Integer.toString(day));
            }
        }
        disableDays(disabled);
        punchOut(start);

        ScheduledAlarm alarm = reminderAlarm();
        // The 5000 ms tolerance covers the time the test itself takes to run.
        assertEquals(due.getTimeInMillis(), dueAt(alarm), 5000);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(1898);
        assertEquals(app.getString(R.string.reminder_notif_timerstart_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        assertEquals(2, posted.actions.length);
    }

    @Test
    public void snoozingTheReminderMovesItToTheNextDay() throws Exception {
        // With no days disabled, the snooze is not pushed back any further by disabled days.
        disableDays(new HashSet<>());
        long start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        punchOut(start);
        reminderAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // actions[0] is the snooze action; sending it clears the notification and rearms the
        // alarm.
        shadowOf(notifications).getNotification(1898).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1898));
        // The test expects the rearmed alarm two days after the punch-in start.
        assertEquals(start + TimeUnit.DAYS.toMillis(2), dueAt(reminderAlarm()), 5000);
    }

    @Test
    public void aPunchInReminderSwitchedOffInSettingsIsNotArmed() {
        // The setting is stored in default preferences, which the punch-out consults before arming
        // anything.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notifications_reminders_enabled_punchin", false).commit();
        punchOut(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));
        assertNull(reminderAlarm());
    }
}
