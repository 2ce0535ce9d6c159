package app.account;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.core.app.NotificationCompat;

import co.privelio.timetracker.BlockDetailsActivity;
import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.R;
import co.privelio.timetracker.util.NotificationBroadcastReceiver;
import co.privelio.timetracker.util.NotificationScheduledPublisher;
import co.privelio.timetracker.util.TimerControlBroadcastReceiver;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;

/**
 * Schedules the reminder notifications through AlarmManager and skips week days the user turned
 * off in the default shared preferences. It also holds static precondition checks that throw on
 * failure.
 */
public class NotificationHelper {
    /**
     * Pushes the offset forward one day at a time until it lands on a day not in the disabled set,
     * trying at most seven days. Example: it is Friday, the offset is one day, and Saturday and
     * Sunday are disabled; Saturday and Sunday are rejected and three days is returned. If every
     * day is disabled, the result is inOffset plus seven days and that day is not checked.
     */
    public static long nextEnabledDelay(Context context, long inOffset) {
        for (int i = 0; i < 7; i++) {
            var nextTime = new Date(System.currentTimeMillis() + inOffset);
            if (NotificationHelper.isDayEnabled(context, nextTime)) return inOffset;
            inOffset += TimeUnit.DAYS.toMillis(1);
            Log.e("HourLedger", "Delaying notif to " + new Date(System.currentTimeMillis() + inOffset));
        }
        return inOffset;
    }

    /**
     * The day is taken from Calendar.getInstance(), so it depends on the device's default time
     * zone. Set entries must be decimal DAY_OF_WEEK numbers stored as strings, because membership
     * is tested against Integer.toString.
     */
    public static boolean isDayEnabled(Context context, Date date) {
        var defaults = PreferenceManager.getDefaultSharedPreferences(context);
        var disabledDays = defaults.getStringSet("disable_notif_week_days", null);
        if (disabledDays == null) {
            // Disable Sunday and Saturday by default
            disabledDays = new HashSet<>(Arrays.asList("1", "7"));
            // The default is stored so that later calls find a set and skip this branch; commit
            // writes it before returning.
            defaults.edit().putStringSet("disable_notif_week_days", disabledDays).commit();
        }
        var cal = Calendar.getInstance();
        cal.setTime(date);
        var currentDay = cal.get(Calendar.DAY_OF_WEEK);
        Log.e("HourLedger", "disabledDays: " + disabledDays.toString() + ", currentDay: " + currentDay);
        return !disabledDays.contains(Integer.toString(currentDay)); // Sunday=1, weekdays, Saturday=7
    }

    /**
     * This reminder is on by default. It fires one day from now, moved past disabled days. It
     * shares id 1898 with the punch-in reminder, so scheduling either one replaces the other's
     * pending alarm.
     */
    public static void scheduleManualEntryReminder(Context context) {
        var defaults = PreferenceManager.getDefaultSharedPreferences(context);
        if (!defaults.getBoolean("notifications_reminders_enabled_manualentry", true)) {
            return;
        }
        var delay = nextEnabledDelay(context, AlarmManager.INTERVAL_DAY);
        var contentTitle = context.getString(R.string.reminder_notif_manual_title);
        var contentText = context.getString(R.string.reminder_notif_manual_content);
        var snoozeIntent = new Intent(context, NotificationBroadcastReceiver.class);
        // The punch-in reminder uses the same action, receiver and request code 9, so whichever
        // call comes last overwrites the snooze extras.
        snoozeIntent.setAction("co.privelio.SNOOZE_REMINDER");
        snoozeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        snoozeIntent.putExtra("trigger", "co.privelio.ADD_MANUAL_ENTRY");
        // This is the wall-clock time at which the notification is due.
        snoozeIntent.putExtra("timestamp", System.currentTimeMillis() + delay);
        var snoozePendingIntent = PendingIntent.getBroadcast(
                context,
                9,
                snoozeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        var intent = BlockDetailsActivity.intentForManualBlock(context, AuthManager.instance.getDefaultProject());
        intent.setAction("co.privelio.PUNCHIN");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        var manualEntryPendingIntent = PendingIntent.getActivity(
                context,
                8,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scheduleNotification(context,
                delay,
                1898,
                contentTitle,
                contentText,
                context.getString(R.string.snooze_reminder_tomorrow),
                snoozePendingIntent,
                context.getString(R.string.add_a_new_work_entry),
                manualEntryPendingIntent);
    }

    /**
     * The delay is the time until intended plus one day. Example: intended is 09:00 and it is now
     * 08:00, so the delay is 1 h + 24 h = 25 h, which is 09:00 tomorrow.
     */
    public static void schedulePunchInReminder(Context context, Date intended) {
        var defaults = PreferenceManager.getDefaultSharedPreferences(context);
        if (!defaults.getBoolean("notifications_reminders_enabled_punchin", true)) {
            return;
        }
        var delay = nextEnabledDelay(context, intended.getTime() - System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        var contentTitle = context.getString(R.string.reminder_notif_timerstart_title);
        var contentText = context.getString(R.string.reminder_notif_timerstart_content);
        var snoozeIntent = new Intent(context, NotificationBroadcastReceiver.class);
        snoozeIntent.setAction("co.privelio.SNOOZE_REMINDER");
        snoozeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        snoozeIntent.putExtra("trigger", "co.privelio.PUNCHIN");
        snoozeIntent.putExtra("timestamp", System.currentTimeMillis() + delay);
        var snoozePendingIntent = PendingIntent.getBroadcast(context, 9, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Punch-in goes to a broadcast receiver, so tapping the action starts the timer without
        // opening an activity.
        var intent = new Intent(context, TimerControlBroadcastReceiver.class);
        intent.setAction("co.privelio.PUNCHIN");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        var punchInPendingIntent = PendingIntent.getBroadcast(context, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scheduleNotification(context,
                delay,
                1898,
                contentTitle,
                contentText,
                context.getString(R.string.snooze_reminder_tomorrow),
                snoozePendingIntent,
                context.getString(R.string.punch_in_and_start_timer),
                punchInPendingIntent);
    }

    /**
     * Unlike the other two reminders, this one is off by default. It uses id 1899, so it never
     * replaces the 1898 reminders.
     */
    public static void scheduleNightlyReminder(Context context) {
        var defaults = PreferenceManager.getDefaultSharedPreferences(context);
        if (!defaults.getBoolean("notifications_reminders_enabled", false)) {
            // If reminders have been disabled, cancel any pending notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1899);
            // The pending alarm is the broadcast scheduleNotification set for id 1899.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(PendingIntent.getBroadcast(context, 1899, new Intent(context, NotificationScheduledPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        var calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, context.getResources().getInteger(R.integer.DEFAULT_REMINDER_TIME_HOUR));
        calendar.set(Calendar.MINUTE, context.getResources().getInteger(R.integer.DEFAULT_REMINDER_TIME_MINUTE));
        // If in the future, the reminder will trigger this time today. If in the past, it will trigger tomorrow at this time
        calendar.setTimeInMillis(defaults.getLong("notifications_reminder_time", calendar.getTimeInMillis()));
        var currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        var currentMinute = calendar.get(Calendar.MINUTE);
        // Now check if nightly organize reminder occurs in the past: subtract now's time from today's reminder time
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, currentMinute);
        var delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (delay < 0) {
            // Since now is after the last reminder, means today's reminder will not occur, so set for tomorrow
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        }
        // A disabled day cancels the reminder outright instead of moving it to the next enabled
        // day.
        if (!NotificationHelper.isDayEnabled(context, new Date(System.currentTimeMillis() + delay))) {
            System.out.println("Nightly organize reminder notification ignored because of disabled week days in settings");
            return;
        }
        System.out.println("Notifications configured for " + delay / 1000 + " cH " + currentHour + " cM " + currentMinute);
        var contentTitle = context.getString(R.string.reminder_notif_title);
        var contentText = context.getString(R.string.reminder_notif_content);
        // Null texts and intents mean the notification has no action buttons.
        NotificationHelper.scheduleNotification(context, delay, 1899,
                contentTitle, contentText, null, null, null, null);
    }

    /**
     * Builds the notification now and hands it, inside a broadcast extra, to
     * NotificationScheduledPublisher when the alarm fires. The request code is id, so scheduling
     * the same id again replaces the earlier alarm. Any exception is recorded to Crashlytics and
     * swallowed, which leaves nothing scheduled.
     */
    public static void scheduleNotification(Context context,
                                            long delay, int id, String contentTitle, String contentText,
                                            String buttonText, PendingIntent snoozePendingIntent,
                                            String actionText, PendingIntent actionPendingIntent) {
        try {
            var mNotificationBuilder = new NotificationCompat.Builder(context, "tsq-chan-reminders");
            mNotificationBuilder.setContentTitle(contentTitle);
            mNotificationBuilder.setContentText(contentText);
            mNotificationBuilder.setAutoCancel(true);
            // Priority and sound take effect only before Android O. From O on, the channel's
            // importance and silent sound apply instead.
            mNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            mNotificationBuilder.setSmallIcon(R.mipmap.ic_notification);
            final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mNotificationBuilder.setSound(alarmSound);

            if (snoozePendingIntent != null && buttonText != null) {
                mNotificationBuilder.addAction(android.R.drawable.ic_lock_idle_alarm, buttonText, snoozePendingIntent);
            }
            if (actionPendingIntent != null && actionText != null) {
                mNotificationBuilder.addAction(android.R.drawable.ic_lock_idle_alarm, actionText, actionPendingIntent);
            }

            Intent activityIntent = new Intent(context, HomeActivity.class);
            // This is an activity PendingIntent, so reusing id as its request code does not
            // collide with the broadcast below.
            var viewMainActivity = PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationBuilder.setContentIntent(viewMainActivity);
            //Building notification
            Notification notification = mNotificationBuilder.build();
            Intent notificationIntent = new Intent(context, NotificationScheduledPublisher.class);
            notificationIntent.putExtra("the-notif-id", id);
            notificationIntent.putExtra("the-notif-obj", notification);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The due time is measured on the elapsed-realtime clock, so wall-clock or time-zone
            // changes do not move it.
            long futureInMillis = SystemClock.elapsedRealtime() + delay;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, and since API 19 set() is inexact, so
            // delivery can come late.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }

    /**
     * Safe to call repeatedly: creating an existing channel again only updates its name and
     * description, never its importance or sound. The channel id must match the one given to the
     * builder in scheduleNotification.
     */
    public static void initChannelAndCancel(Context context) {
        initChannel(context);

        //Cancel notifications if they were set already
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes notifications already shown; pending alarms are left as they are.
        notificationManager.cancel(1899);
        notificationManager.cancel(1898);
    }

    /**
     * Creates the reminder channel, which the timer notification also posts to. Safe to call
     * repeatedly.
     */
    public static void initChannel(Context context) {
        //Creating NotificationChannel for Android Oreo or new version
        // SDK 26 == Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final CharSequence name = context.getString(R.string.reminder_channel_name);
            final String description = context.getString(R.string.reminder_channel_description);
            final int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("tsq-chan-reminders", name, importance);
            // A silent channel makes reminders silent from O on, whatever sound the builder sets.
            mChannel.setSound(null, null);
            mChannel.setDescription(description);
            final NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(NotificationManager.class);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Ensures that an expression checking an argument is true.
     *
     * @param expression an expression to check
     * @throws IllegalArgumentException with no message if expression is false
     */
    @KeepForSdk
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures that an expression checking an argument is true.
     *
     * @param expression   an expression to check
     * @param errorMessage an error message to include in the exception
     * @throws IllegalArgumentException with passed error message if expression is false
     */
    @KeepForSdk
    public static void checkArgumentWithMessage(boolean expression,
                                                @RecentlyNonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures that an expression checking an argument is true.
     *
     * @param expression     an expression to check
     * @param errorFormat    an error message with %s to include in the exception
     * @param errorArguments arguments to inject inside %s in error message
     * @throws IllegalArgumentException with message if expression is false
     */
    @KeepForSdk
    public static void checkArgumentFormatted(boolean expression,
                                              @RecentlyNonNull String errorFormat, @RecentlyNonNull Object... errorArguments) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorFormat, errorArguments));
        }
    }

    /**
     * Checks that a handler is accessed from its own thread.
     *
     * @param handler to check against current thread
     * @throws IllegalStateException if access is not on handler thread
     */
    @KeepForSdk
    public static void checkHandlerThread(@RecentlyNonNull Handler handler) {
        Looper looper = Looper.myLooper();
        if (looper != handler.getLooper()) {
            // A thread without a Looper is reported under this placeholder name.
            String currentThread = (looper != null) ? looper.getThread().getName() : "null current looper";
            String correctThread = handler.getLooper().getThread().getName();
            throw new IllegalStateException(
                    new StringBuilder((((36 + String.valueOf(correctThread).length()) + String.valueOf(currentThread).length()))).append("Must be called on ").append(correctThread).append(" thread, but got ").append(currentThread).append(".").toString());
        }
    }

    /**
     * Ensures that the function is called on the main application thread and throws an exception if
     * not.
     *
     * @param errorMessage error message
     * @throws IllegalStateException if not run on the main application thread
     */
    @KeepForSdk
    public static void checkOnMainThread(@RecentlyNonNull String errorMessage) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Ensures that a string passed as an argument to the calling method is not null or empty.
     *
     * @param string the string to check
     * @return The string that was passed into this method.
     * @throws IllegalArgumentException if string is null or empty
     */
    @EnsuresNonNull("#1")
    @RecentlyNonNull
    @KeepForSdk
    public static String checkNotEmpty(@Nullable String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    /**
     * Ensures that a string passed as an argument to the calling method is not null or empty.
     *
     * @param string       the string to check
     * @param errorMessage the exception message to use if the check fails
     * @return The string that was passed into this method.
     * @throws IllegalArgumentException if string is null or empty
     */
    @EnsuresNonNull("#1")
    @RecentlyNonNull
    @KeepForSdk
    public static String checkNotEmptyWithMessage(
            @Nullable String string, @RecentlyNonNull Object errorMessage) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    /**
     * Ensures that the function is called on a background thread and throws an exception if not.
     *
     * @param errorMessage error message
     * @throws IllegalStateException when being run on UI thread
     */
    @KeepForSdk
    public static void checkNotOnMainThread(@RecentlyNonNull String errorMessage) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @EnsuresNonNull("#1")
    @NonNull
    @KeepForSdk
    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    @EnsuresNonNull("#1")
    @NonNull
    @KeepForSdk
    public static <T> T checkNotNullWithMessage(
            @RecentlyNonNull T reference, @RecentlyNonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that the given object state is valid. This method is useful for checking only the
     * state of the object, and not for checking arguments being passed in.
     *
     * @param expression the boolean to be checked
     * @throws IllegalStateException if expression is false
     */
    @KeepForSdk
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /**
     * Ensures that the given object state is valid. This method is useful for checking only the
     * state of the object, and not for checking arguments being passed in.
     *
     * @param expression   the boolean to be checked
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalStateException if expression is false
     */
    @KeepForSdk
    public static void checkStateWithMessage(
            boolean expression, @RecentlyNonNull Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
