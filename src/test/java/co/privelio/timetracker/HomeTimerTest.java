/*
 * Checks Home's punch clock under Robolectric by reading and writing the timer's state directly in
 * the AppPrefs shared preferences: timer_start_key holds the punch-in time, break_length_key the
 * finished break time and break_start_key a break in progress. Tests either click Home's buttons
 * or put values in those keys before Home is built. They then check the shown texts, ongoing
 * notification 1900, the reminder alarm with id 1898, and the timer block that punch out hands to
 * the editor.
 */
package co.privelio.timetracker;

import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.TestTasks;
import app.StartedApp;
import app.account.BlockRepository;
import app.data.format.PayPeriods;
import app.data.format.Prefs;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.util.NotificationScheduledPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Home's timer: punch in, breaks, the start-time editor and punch out into a saved "timer" block.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTimerTest {
    @org.junit.After
    public void settle() {
        // Runs after every test, so background work a test started is handled before the next
        // test's set-up.
        TestTasks.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file Home keeps its timer keys in; tests put values in it before
     * building Home and read it after clicks.
     */
    private final SharedPreferences timer = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void signedInUserWithFewBlocks() throws Exception {
        // Each test starts signed in with an empty entry list and no snackbars left over from
        // earlier tests.
        StartedApp.bootstrap();
        setBlocks(new ArrayList<>());
        TestTasks.forgetSnackbars();
    }

    private static void setBlocks(ArrayList<Block> blocks) {
        // The repository list and the observed value are set to the same list object, so screens
        // and lookups see the same entries.
        BlockRepository.blocksLoaded = true;
        BlockRepository.blocks = blocks;
        BlockRepository.blocksLiveData.setValue(blocks);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Block savedBlock(Intent editor) {
        // Reads the entry id from the block bundle of the editor's intent and returns the
        // repository's own instance; get() throws NoSuchElementException if punch out stored no
        // such entry.
        String id = Block.blockFromBundle(editor.getBundleExtra("block")).getId();
        return BlockRepository.blocks.stream().filter(b -> b.getId().equals(id)).findFirst().get();
    }

    @Test
    public void punchInABreakAndPunchOutSaveATimerBlockAndOpenIt() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TestTasks.click(home.findViewById(R.id.timer_card));
        long start = timer.getLong("timer_start_key", -1);
        // The first click on the timer card stores a positive punch-in time.
        assertTrue(start > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_running_card).getVisibility());
        // Home tells the notification receiver, which posts the ongoing notification
        assertNotNull(shadowOf(notifications).getNotification(1900));

        TestTasks.click(home.findViewById(R.id.break_button));
        assertEquals(app.getString(R.string.end_break), text(home, R.id.break_button));
        // Sleeps 20 ms so the break that ends on the next click lasts at least 20 ms.
        Thread.sleep(20);
        TestTasks.click(home.findViewById(R.id.break_button));
        assertEquals(app.getString(R.string.start_break), text(home, R.id.break_button));
        long breakLength = timer.getLong("break_length_key", 0);
        assertTrue(breakLength >= 20);

        long beforeStop = System.currentTimeMillis();
        TestTasks.click(home.findViewById(R.id.stop_button));
        IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BlockDetailsActivity.class.getName(), editor.intent.getComponent().getClassName());
        // Punch out opens the editor with request code 2 for the new timer entry.
        assertEquals(2, editor.requestCode);
        Block block = savedBlock(editor.intent);
        assertEquals("timer", block.getTrackType());
        assertEquals(start, block.getStart().getTime());
        // The end time must fall between the moment before the stop click and now.
        assertTrue(block.getEnd().getTime() >= beforeStop && block.getEnd().getTime() <= System.currentTimeMillis());
        assertEquals(breakLength, (long) block.getBreakLength());
        waitFor(() -> block.getUser_id() != null);
        // Once the save has set the user id, the timer start key is removed and notification 1900
        // is cancelled.
        assertFalse(timer.contains("timer_start_key"));
        assertNull(shadowOf(notifications).getNotification(1900));
        // the punch-in reminder is armed
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean reminder = false;
        // Any scheduled alarm that would start NotificationScheduledPublisher with the-notif-id
        // 1898 counts as the reminder.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            reminder |= NotificationScheduledPublisher.class.getName().equals(fired.getComponent().getClassName())
                    && fired.getIntExtra("the-notif-id", 0) == 1898;
        }
        assertTrue(reminder);

        // back from the editor with the entry saved
        controller.pause().stop();
        TestTasks.forgetSnackbars();
        // Result code 1 with no data stands for the entry saved.
        shadowOf(home).receiveResult(editor.intent, 1, null);
        controller.restart().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_card).getVisibility());
        // waits for the snackbar that tells so
        TestTasks.snackbarAction(home.getWindow().getDecorView(), app.getString(R.string.time_saved));
    }

    @Test
    public void aRunningTimerAndBreakSurviveARestartAndPunchOutClosesTheBreak() throws Exception {
        long now = System.currentTimeMillis();
        long start = now - TimeUnit.HOURS.toMillis(2);
        timer.edit().putLong("timer_start_key", start)
                .putLong("break_length_key", TimeUnit.MINUTES.toMillis(10))
                .putLong("break_start_key", now - TimeUnit.MINUTES.toMillis(5)).commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_running_card).getVisibility());
        // Two hours since the stored start; the prefix allows the seconds digit to run up to 9
        // while the test runs.
        assertTrue(text(home, R.id.timer).startsWith("02:00:0"));
        assertEquals(app.getString(R.string.end_break), text(home, R.id.break_button));
        // Ten finished minutes plus a break running for five show as 15 minutes.
        assertTrue(text(home, R.id.break_time).startsWith("Break: 15:0"));

        TestTasks.click(home.findViewById(R.id.stop_button));
        Block block = savedBlock(shadowOf(home).getNextStartedActivityForResult().intent);
        assertEquals(start, block.getStart().getTime());
        long breakLength = block.getBreakLength();
        // Punch out closes the running break, so the stored length is 15 minutes plus at most the
        // time the test has taken since now was read.
        assertTrue(breakLength >= TimeUnit.MINUTES.toMillis(15)
                && breakLength <= TimeUnit.MINUTES.toMillis(15) + System.currentTimeMillis() - now);
    }

    @Test
    public void breakSummaryRoundsToWholeMinutes() {
        timer.edit().putLong("timer_start_key", System.currentTimeMillis()).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Worked cases: 0 ms shows 0 min, 45 000 ms shows less than a minute, 90 000 ms shows 1
        // min and 300 000 ms shows 5 min.
        long[] lengths = {0, 45_000, 90_000, 300_000};
        String[] shown = {"Break: 0 min", "Break: less than a minute", "Break: 1 min", "Break: 5 min"};
        for (int i = 0; i < lengths.length; i++) {
            timer.edit().putLong("break_length_key", lengths[i]).commit();
            // Pausing and resuming has Home show the break time again from the newly stored
            // length.
            controller.pause().resume();
            assertEquals(shown[i], text(controller.get(), R.id.break_time));
        }
    }

    @Test
    public void editingTheStartTimeMovesTheRunningTimer() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        timer.edit().putLong("timer_start_key", start.getTimeInMillis()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TestTasks.click(home.findViewById(R.id.edit_start_button));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        TestTasks.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        // The expected time is built from the same Calendar, so its seconds and milliseconds are
        // those of the original start; only hour and minute change.
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        assertEquals(start.getTimeInMillis(), timer.getLong("timer_start_key", -1));
        // The start label shows the new time through the timer_title format.
        assertEquals(app.getString(R.string.timer_title, PayPeriods.formatTime(start.getTime())), text(home, R.id.start_time));
        // same day: no warning
        assertNull(ShadowToast.getLatestToast());
    }

}
