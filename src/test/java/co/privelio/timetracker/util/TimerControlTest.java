/*
 * Drives the timer from the home-screen widget and the ongoing notification with id 1900, checking
 * the AppPrefs keys, the views and the block saved at punch-out. Taps go through real views
 * inflated from the widget's and the notification's RemoteViews, so each tap sends the same
 * PendingIntent a user would. A punch-in stores timer_start_key; a break toggle stores
 * break_start_key and then adds to break_length_key; a punch-out saves a block, opens its editor
 * and clears both the key and the notification. Break and punch-out broadcasts with no timer
 * running only show an error toast.
 */
package co.privelio.timetracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.TestTasks;
import app.StartedApp;
import app.account.BlockRepository;
import co.privelio.timetracker.AppWidget;
import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The timer driven from the ongoing notification and the home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerControlTest {
    @org.junit.After
    public void settle() {
        TestTasks.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the receiver keeps the timer state in.
     */
    private final SharedPreferences timer = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startedApp() throws Exception {
        StartedApp.bootstrap();
    }

    private View notification() {
        // The notification is reposted after each change, so it is reread and its RemoteViews are
        // applied into fresh views at every call.
        Notification shown = shadowOf(notifications).getNotification(1900);
        return shown.contentView.apply(app, new FrameLayout(app));
    }

    private static void tap(View shown, int id) {
        TestTasks.click(shown.findViewById(id));
    }

    @Test
    public void theWidgetAndTheNotificationButtonsPunchInTakeABreakAndPunchOut() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.punch_in_button).getVisibility());

        tap(widgets.getViewFor(widget), R.id.punch_in_button);
        // -1 is returned when punching in did not store a start.
        long start = timer.getLong("timer_start_key", -1);
        assertTrue(start > 0);
        assertNotNull(notifications.getNotificationChannel("tsq-chan-reminders"));
        // While the timer runs, the notification hides its punch-in button.
        assertEquals(View.GONE, notification().findViewById(R.id.punch_in_button).getVisibility());
        View widgetView = widgets.getViewFor(widget);
        assertEquals(View.VISIBLE, widgetView.findViewById(R.id.stop_button).getVisibility());
        assertTrue(((TextView) widgetView.findViewById(R.id.start_time)).getText().toString().startsWith("Punched in at"));

        tap(notification(), R.id.break_button);
        assertTrue(timer.contains("break_start_key"));
        assertEquals(app.getString(R.string.end_break), ((TextView) notification().findViewById(R.id.break_button)).getText().toString());
        // The 20 ms sleep guarantees the stored break length is at least 20 ms.
        Thread.sleep(20);
        tap(notification(), R.id.break_button);
        long breakLength = timer.getLong("break_length_key", 0);
        assertTrue(breakLength >= 20);

        tap(notification(), R.id.stop_button);
        // The receiver has no activity of its own, so the editor must be started as a new task.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockDetailsActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The editor's bundle identifies the saved block; its start and break length must match
        // the stored timer values exactly.
        String id = Block.blockFromBundle(editor.getBundleExtra("block")).getId();
        Block block = BlockRepository.blocks.stream().filter(b -> b.getId().equals(id)).findFirst().get();
        assertEquals("timer", block.getTrackType());
        assertEquals(start, block.getStart().getTime());
        assertEquals(breakLength, (long) block.getBreakLength());
        // Punching out clears the start key, removes the notification and shows the punch-in
        // button on the widget again.
        assertFalse(timer.contains("timer_start_key"));
        assertNull(shadowOf(notifications).getNotification(1900));
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.punch_in_button).getVisibility());
    }

    @Test
    public void breakOrPunchOutWithNoTimerRunningOnlyWarns() {
        // Each action is sent on its own, with the toasts reset first so the assertion checks only
        // this action's toast.
        for (String action : new String[] {"co.privelio.TOGGLEBREAK", "co.privelio.PUNCHOUT"}) {
            ShadowToast.reset();
            app.sendBroadcast(new Intent(app, TimerControlBroadcastReceiver.class).setAction(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.details_error), ShadowToast.getTextOfLatestToast());
        }
        // Nothing at all is written to the timer preferences, no activity is started and no
        // notification is posted.
        assertTrue(timer.getAll().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(notifications).getNotification(1900));
    }
}
