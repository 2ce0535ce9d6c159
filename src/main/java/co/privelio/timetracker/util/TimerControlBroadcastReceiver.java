/*
 * Runs a single punch clock for the timer notification and the home screen widgets. Its state is
 * three static fields (the timer start, the start of an open break, and the milliseconds of closed
 * breaks), mirrored in the "AppPrefs" shared preferences under three keys. Each broadcast reloads
 * that state, applies its action (punch in, punch out or toggle break), writes the change back,
 * and then redraws the ongoing notification and every widget. buildViews turns the state into
 * RemoteViews whose buttons send those same actions back here, closing the loop. Punching out
 * turns the session into a saved Block and opens its details screen.
 */
package co.privelio.timetracker.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.account.BlockRepository;
import app.account.NotificationHelper;
import app.data.format.PayPeriods;
import app.util.AppHelpers;

import co.privelio.timetracker.AppWidget;
import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimerControlBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null means no timer is running; buildViews and onReceive both read this after loadState
     * fills it.
     */
    public static Date timerStart;
    /**
     * Null means no break is open; only meaningful while timerStart is set.
     */
    public static Date breakStart;
    /**
     * Milliseconds of closed breaks only; an open break's time is added when it closes or at
     * punch-out.
     */
    public static Long breakLength = 0L;
    /**
     * loadState reads through this, so it stays null until the first broadcast sets it in
     * onReceive.
     */
    public static SharedPreferences prefs;

    public static RemoteViews buildNotificationViews(Context context) {
        return buildViews(context, R.layout.custom_notif);
    }

    /**
     * Fills the timer layout: the notification's custom_notif, or the widget's app_widget, which
     * carries the same ids.
     */
    public static RemoteViews buildViews(Context context, int layoutId) {
        String strBreakTime;
        String strBreak;
        int resIconId;
        long breakStarted = 0;

        // Not on a break, so the label shows the closed break total in whole minutes, rounded
        // down.
        if (breakStart == null) {
            strBreak = context.getString(R.string.start_break);
            long breakMinutes = TimeUnit.MILLISECONDS.toMinutes(breakLength);
            // Below 1 ms means no break yet, shown with break_stop and 0 minutes; under a minute
            // and exactly one minute get their own texts. For example, 90,000 ms gives 1 minute
            // and break_stop_1, and 150,000 ms gives 2 and break_stop with 2.
            if (breakLength < 1) {
                strBreakTime = context.getString(R.string.break_stop, breakMinutes);
            } else if (breakMinutes < 1) {
                strBreakTime = context.getString(R.string.break_less_than_minute);
            } else if (breakMinutes < 2) {
                strBreakTime = context.getString(R.string.break_stop_1);
            } else {
                strBreakTime = context.getString(R.string.break_stop, breakMinutes);
            }
            resIconId = R.drawable.ic_timer;
        } else {
            // Back-dates the break chronometer's base by the earlier break total, so it counts all
            // break time in the session. For example, 5 minutes of earlier breaks and a break
            // opened 2 minutes ago read 07:00.
            breakStarted = breakStart.getTime() - breakLength;
            strBreak = context.getString(R.string.end_break);
            // Used as the chronometer's format, where %s receives the running time.
            strBreakTime = "Break: %s";
            resIconId = R.drawable.ic_free_breakfast_black_24dp;
        }

        String title;
        if (timerStart == null) {
            title = context.getString(R.string.app_name);
        } else {
            title = context.getString(R.string.timer_title, PayPeriods.formatTime(timerStart));
        }

        // A null start becomes 0, which both marks the timer stopped and gives the base for the
        // 00:00 fallback.
        long start = timerStart == null ? 0 : timerStart.getTime();
        boolean timerRunning = start > 0;

        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.start_time, title);
        remoteViews.setImageViewResource(R.id.timer_icon, resIconId);
        remoteViews.setTextViewText(R.id.break_button, strBreak);

        // Wall-clock minus boot-relative time; subtracting it turns a System.currentTimeMillis
        // value into the elapsedRealtime base a Chronometer needs. For example, wall 1,000,000 and
        // elapsed 400,000 give an offset of 600,000, so a start at wall 940,000 becomes base
        // 340,000, 60 s in the past, and the view reads 01:00.
        long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        // show break timer counter if break currently
        if (breakStarted > 0) {
            remoteViews.setChronometer(R.id.break_time, breakStarted - offset, strBreakTime, true);

            // show the break time before the break button was clicked
        } else {
            // The stopped chronometer's text is then replaced outright: the paused label when no
            // timer runs, else the break total built above.
            remoteViews.setChronometer(R.id.break_time, SystemClock.elapsedRealtime(),
                    strBreakTime, false);
            remoteViews.setTextViewText(R.id.break_time,
                    !timerRunning ? context.getString(R.string.paused) : strBreakTime);
        }
        // show timer if currently running
        if (timerRunning) {
            remoteViews.setChronometer(R.id.timer, start - offset, null, true);
        } else {
            remoteViews.setChronometer(R.id.timer, start - offset, null, false);
            // A stopped chronometer still shows a computed value, so the text is forced to 00:00.
            remoteViews.setTextViewText(R.id.timer, "00:00");
        }

        // show the stop button if timer currently running
        remoteViews.setViewVisibility(R.id.break_button, timerRunning ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.stop_button, timerRunning ? View.VISIBLE : View.GONE);
        // Punch-in is the inverse of the other two, so a view offers either punch-in or the stop
        // and break pair, never both.
        remoteViews.setViewVisibility(R.id.punch_in_button, timerRunning ? View.GONE : View.VISIBLE);

        // Trigger Updates
        Intent toggleBreak = new Intent(context, TimerControlBroadcastReceiver.class);
        // Each button broadcasts its own action back to this receiver, so a tap runs onReceive,
        // which changes the state and redraws through this method again.
        toggleBreak.setAction("co.privelio.TOGGLEBREAK");
        toggleBreak.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent toggleBreakPendingIntent = PendingIntent.getBroadcast(
                context,
                5,
                toggleBreak,
                PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.break_button, toggleBreakPendingIntent);

        Intent punchOut = new Intent(context, TimerControlBroadcastReceiver.class);
        punchOut.setAction("co.privelio.PUNCHOUT");
        punchOut.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent punchOutPendingIntent = PendingIntent.getBroadcast(
                context,
                7,
                punchOut,
                PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.stop_button, punchOutPendingIntent);

        Intent punchIn = new Intent(context, TimerControlBroadcastReceiver.class);
        punchIn.setAction("co.privelio.PUNCHIN");
        punchIn.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent punchInPendingIntent = PendingIntent.getBroadcast(
                context,
                8,
                punchIn,
                PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.punch_in_button, punchInPendingIntent);

        return remoteViews;
    }

    /**
     * Copies the saved state from prefs into the static fields, so prefs must already be set.
     * Stored times of 0 or less, and the -1 returned for a missing key, become null.
     */
    public static void loadState() {
        long timerStartLong = prefs.getLong("timer_start_key", -1);
        if (timerStartLong > 0) {
            timerStart = new Date(timerStartLong);
        } else {
            timerStart = null;
        }
        long breakStartLong = prefs.getLong("break_start_key", -1);
        if (breakStartLong > 0) {
            breakStart = new Date(breakStartLong);
        } else {
            breakStart = null;
        }
        breakLength = prefs.getLong("break_length_key", 0);
    }

    @Override public void onReceive(Context context, Intent intent) {
        // State is reloaded on every broadcast, since static fields start out empty in a fresh
        // process.
        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        loadState();

        if (intent.getAction().equals("co.privelio.PUNCHOUT")) {
            Date now = new Date();
            // Punching out with no running timer only shows an error toast; the notification and
            // widgets are still refreshed below.
            if (timerStart == null) {
                Toast.makeText(context, R.string.details_error, Toast.LENGTH_LONG).show();
            } else {
                // An open break is closed at punch-out time first. For example, 300,000 ms of
                // earlier breaks plus a break opened 120,000 ms ago saves 420,000.
                if (breakStart != null) {
                    breakLength = breakLength + now.getTime() - breakStart.getTime();
                }
                Block block = BlockRepository.createBlock("timer");
                block.setStart(timerStart);
                block.setEnd(now);
                block.setBreakLength(breakLength);
                BlockRepository.saveBlock(block);
                timerStart = null;
                breakLength = 0L;
                breakStart = null;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
                Intent startIntent = BlockDetailsActivity.intentForBlock(context, block);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);

                // Clears the persisted state as well, so the next loadState finds no timer.
                prefs.edit()
                        .remove("timer_start_key")
                        .remove("break_length_key")
                        .remove("break_start_key")
                        .apply();

                // Arms the next punch-in reminder from this session's start time.
                NotificationHelper.schedulePunchInReminder(context, block.getStart());
                AppHelpers.logEngagement(context, "punch_out");
            }
        } else if (intent.getAction().equals("co.privelio.PUNCHIN")) {
            NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the punch-in reminder notification, id 1898, now that the user has punched
            // in.
            manager.cancel(1898);
            // Any running session is replaced, not saved: the start becomes now and the break
            // totals reset.
            timerStart = new Date();
            breakLength = 0L;
            breakStart = null;
            prefs.edit()
                    .putLong("timer_start_key", timerStart.getTime())
                    .putLong("break_length_key", breakLength)
                    .remove("break_start_key")
                    .apply();
            AppHelpers.logEvent(context, "punch_in");
        } else if (intent.getAction().equals("co.privelio.TOGGLEBREAK")) {
            if (timerStart == null) {
                Toast.makeText(context, R.string.details_error, Toast.LENGTH_LONG).show();
            } else {
                Date now = new Date();
                if (breakStart == null) { // Save the time the break started.
                    breakStart = now;
                    prefs.edit()
                            .putLong("break_start_key", breakStart.getTime())
                            .apply();
                    AppHelpers.logEvent(context, "timer_break");
                } else {
                    // Closing the break folds its length into the total. For example, 60,000 ms so
                    // far plus a 45,000 ms break gives 105,000.
                    breakLength = breakLength + now.getTime() - breakStart.getTime();
                    breakStart = null;
                    prefs.edit()
                            .putLong("break_length_key", breakLength)
                            .remove("break_start_key")
                            .apply();
                }
            }
        } else {
            intent.getAction().equals("co.privelio.UPDATETIMERUI");
        }

        // A running timer keeps an ongoing notification, id 1900, drawn from the state just
        // updated; otherwise that notification is removed.
        if (timerStart != null) {
            RemoteViews remoteViews = buildNotificationViews(context);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "tsq-chan-reminders");
            mBuilder.setSmallIcon(R.mipmap.ic_notification);
            mBuilder.setContent(remoteViews);
            mBuilder.setOngoing(true);
            mBuilder.setPriority(4);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1900, notification);
        } else {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1900);
        }

        // Refresh all home screen widgets
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, AppWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // With no widgets placed the array is empty and nothing is redrawn.
        for (int id : appWidgetIds) {
            AppWidget.updateAppWidget(context, appWidgetManager, id);
        }
    }
}
