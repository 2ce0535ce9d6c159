/*
 * Drives the settings screen through its real list rows and dialogs, then checks the summaries
 * shown and the effects on several things: pay periods, overtime totals, alarms, notifications,
 * money formatting and new blocks. Before each test, the pay-period preferences are reset and the
 * repository is handed a block list directly, so no loading is needed. After each test, the static
 * caches that settings write into are reset. Helpers open the activity through a controller kept
 * in a field, then find preferences in the fragment, click rows, press dialog buttons and pick
 * list items. Each of these steps idles the main looper afterwards. Several checks pause the
 * controller before reading values that change only once the screen is left.
 */
package co.privelio.timetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import app.TestTasks;
import app.account.BlockRepository;
import app.account.StatsCache;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;
import app.data.format.PeriodRange;
import app.data.format.Prefs;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.util.NotificationScheduledPublisher;
import co.privelio.timetracker.util.preference.DatePreference;
import co.privelio.timetracker.util.preference.TimePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Kept so that a test can pause and resume the same activity. open() sets both this and the
     * activity field.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void startedApp() {
        // The settings the app writes on its first start
        Prefs.instance = null;
        // The cached instance was cleared just above, so this builds a fresh Prefs for the test.
        Prefs prefs = Prefs.getInstance(App.context);
        // Length value 1 with unit 2 reads back as "1 months" in the refusal test, so unit 2 is
        // shown as months.
        prefs.putLong("payperiod.length.value", 1);
        prefs.putLong("payperiod.length.unit", 2);
        prefs.putString("payperiod.startdate", "2024-1-1");
        // An empty list marked as loaded: the screen computes over no blocks unless a test
        // supplies its own.
        useBlocks(new ArrayList<>());
    }

    @After
    public void restoreSharedState() {
        // Pending tasks run first, so the resets below come after any work those tasks do.
        TestTasks.settle();
        // The settings chosen here live on in static caches
        MoneyFormat.currencyFormat = null;
        // Monday is restored because the week-start test changes this shared calendar to Sunday.
        PayPeriods.calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Clears the loaded mark that useBlocks set, so the list installed here is not treated as
        // loaded by later tests.
        BlockRepository.blocksLoaded = false;
    }

    /**
     * Sets the list, its live data and the loaded flag together, so code reading any of the three
     * sees the same blocks.
     */
    private static void useBlocks(ArrayList<Block> blocks) {
        BlockRepository.blocks = blocks;
        BlockRepository.blocksLiveData.setValue(blocks);
        BlockRepository.blocksLoaded = true;
    }

    /**
     * Month is 1-based and is converted to Calendar's 0-based month. clear() zeroes the other
     * fields, milliseconds included, so equal arguments give equal times. For example, at(2, 20,
     * 10) is 20 February 2024 at 10:00 local time.
     */
    private static Date at(int month, int day, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, month - 1, day, hour, 0, 0);
        return cal.getTime();
    }

    /**
     * Builds a manual block at rate 20 that starts at 8:00 on the given day. For example, block(2,
     * 20, 4) runs from 8:00 to 12:00, which is 4 hours worth 80.
     */
    private static Block block(int month, int day, int hours) {
        Block block = BlockRepository.createBlock("manual");
        block.setHourly_rate(20.0);
        block.setStart(at(month, day, 8));
        block.setEnd(at(month, day, 8 + hours));
        return block;
    }

    private void open() {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible, and idle() then runs what that posted.
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(App.context, SettingsActivity.class)).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the main looper by one second, which runs tasks that are posted or delayed
        // within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PreferenceFragment fragment() {
        // The preference fragment sits in the platform content container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference find(String key) {
        return fragment().findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private Preference click(String key) {
        // Clicking through the list adapter follows the same item-click path as a real tap on the
        // row. If the preference has no row, nothing is clicked and only idle() runs.
        Preference preference = find(key);
        ListView list = fragment().getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        idle();
        return preference;
    }

    private static AlertDialog dialog(Preference preference) {
        // getDialog returns the dialog only while it is shown. A preference that is not a
        // DialogPreference makes this cast throw ClassCastException.
        return (AlertDialog) ((DialogPreference) preference).getDialog();
    }

    private static void ok(Preference preference) {
        // The positive button lets the dialog preference save what was entered.
        dialog(preference).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pick(Preference preference, int position) {
        ListView list = dialog(preference).getListView();
        // Uses the position both as the row index and as the id. getChildAt counts only the rows
        // currently laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private Preference payPeriod(int unit, String... numbers) {
        Preference period = click("payperiod.length.value");
        AlertDialog dialog = dialog(period);
        ((Spinner) dialog.findViewById(R.id.period_pick_dialog_type_spinner)).setSelection(unit);
        // Unit 3 is the twice-a-month type, with two day fields, and every other unit uses the
        // single number field. numbers must hold one value per field: payPeriod(3, "1", "15")
        // fills both day fields, while payPeriod(1, "2") fills one.
        int[] fields = unit == 3
                ? new int[] {R.id.period_pick_number_twice_d1_edittext, R.id.period_pick_number_twice_d2_edittext}
                : new int[] {R.id.period_pick_number_edittext};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(numbers[i]);
        }
        ok(period);
        return period;
    }

    @Test
    public void aTwoWeekPayPeriodFromAStartDateGivesTheRightPeriodForALaterDate() {
        ArrayList<Block> blocks = new ArrayList<>();
        blocks.add(block(2, 20, 4));
        useBlocks(blocks);
        open();
        DatePreference start = (DatePreference) click("payperiod.startdate");
        // updateDate takes a 0-based month, so Calendar.JANUARY here appears as 2024-1-8 in the
        // 1-based summary.
        start.datePicker.updateDate(2024, Calendar.JANUARY, 8);
        ok(start);
        // Unit 1 with length 2 gives the "2 weeks" summary, so unit 1 is weeks.
        Preference period = payPeriod(1, "2");

        assertEquals("2 weeks", period.getSummary().toString());
        assertEquals("2024-1-8", start.getSummary().toString());
        // 8 Jan, 22 Jan, 5 Feb, 19 Feb: the 20th of February is in the fourth period
        PeriodRange range = PayPeriods.getPayPeriod(at(2, 20, 10).getTime());
        assertEquals(4, range.count);
        // Times are compared in whole seconds. Period 4 starts at midnight on 19 February and ends
        // at midnight on 4 March, 14 days later.
        assertEquals(at(2, 19, 0).getTime() / 1000, range.startMillis / 1000);
        assertEquals(at(3, 4, 0).getTime() / 1000, range.endMillis / 1000);
        // The single 4-hour block on 20 February must appear as 4 hours in the stats for period 4,
        // which are keyed by the period count.
        assertEquals(4, StatsCache.instance.periodStats.get(4).hours, 0.001);
    }

    @Test
    public void twiceAMonthOnThe1stAnd15thSplitsAMonthInTwo() {
        open();
        Preference period = payPeriod(3, "1", "15");
        assertEquals(activity.getString(R.string.pay_period_twice_per_month, "1", "15"), period.getSummary().toString());
        // With two fixed days each month, the start date preference is disabled.
        assertFalse(find("payperiod.startdate").isEnabled());

        // Uses the current month, so the test holds in any month: the 10th falls in the period
        // from the 1st, and the 20th in the period from the 15th.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 10);
        PeriodRange first = PayPeriods.getPayPeriod(cal.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 20);
        PeriodRange second = PayPeriods.getPayPeriod(cal.getTimeInMillis());
        assertEquals(first.count + 1, second.count);
        // The two periods are adjacent, so the first ends exactly where the second starts, with no
        // gap or overlap.
        assertEquals(first.endMillis, second.startMillis);
        cal.setTimeInMillis(first.startMillis);
        assertEquals(1, cal.get(Calendar.DAY_OF_MONTH));
        cal.setTimeInMillis(second.startMillis);
        assertEquals(15, cal.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aPayPeriodLengthThatIsNotANumberIsRefusedWithAToast() {
        open();
        // "two" is not a number and 0 is refused too. Each time, the stored value and unit and the
        // summary stay at the values set in startedApp.
        for (String length : new String[] {"two", "0"}) {
            Preference period = payPeriod(1, length);
            assertEquals(activity.getString(R.string.preferences_invalid_number), ShadowToast.getTextOfLatestToast());
            assertEquals(1, Prefs.getInstance(App.context).getLong("payperiod.length.value"));
            assertEquals(2, Prefs.getInstance(App.context).getLong("payperiod.length.unit"));
            assertEquals("1 months", period.getSummary().toString());
        }
    }

    @Test
    public void weeklyOvertimeOf40HoursAt1point5RaisesA45HourWeekBy5OvertimeHours() {
        // Monday to Friday, 9 hours a day at 20 an hour
        ArrayList<Block> blocks = new ArrayList<>();
        for (int day = 8; day <= 12; day++) {
            blocks.add(block(1, day, 9));
        }
        // Five 9-hour days give 45 hours, which is 900 at rate 20 before overtime.
        useBlocks(blocks);
        open();
        Preference weekly = click("weekly_overtime");
        ((Spinner) dialog(weekly).findViewById(R.id.weekly_ot_dialog_coef_spinner)).setSelection(3);
        ((EditText) dialog(weekly).findViewById(R.id.weekly_ot_hours_edittext)).setText("40");
        ok(weekly);
        // Spinner index 3 selects the 1.5 coefficient shown in the summary.
        assertEquals("1.5 after 40 hours", weekly.getSummary().toString());

        // Leaving the screen recomputes the totals
        controller.pause();
        // The week key comes from 10 January, mid-week, so it names the week that holds all five
        // blocks.
        StatsCache.PeriodTotals week = StatsCache.instance.weekStats.get(PayPeriods.getWeekKey(at(1, 10, 8).getTime()));
        // 45 hours minus the 40-hour threshold leaves 5 overtime hours.
        assertEquals(5, week.weeklyOvertime, 0.001);
        // Overtime pay counts only the extra half: 5 hours × 20 × (1.5 − 1) = 50.
        assertEquals(5 * 20 * 0.5, week.overtimePay, 0.001);
        // 45 × 20 = 900 of base pay plus 50 of overtime gives 950.
        assertEquals(45 * 20 + 50, week.earningsIncOvertime, 0.001);

        // Daily overtime after 8 hours at 1.25 takes the ninth hour of each day
        controller.resume();
        Preference daily = click("daily_overtime");
        ((Spinner) dialog(daily).findViewById(R.id.daily_ot_dialog_coef_spinner1)).setSelection(1);
        ((EditText) dialog(daily).findViewById(R.id.daily_ot_hours_edittext1)).setText("8");
        // Spinner index 1 selects the 1.25 coefficient.
        ok(daily);
        controller.pause();
        week = StatsCache.instance.weekStats.get(PayPeriods.getWeekKey(at(1, 10, 8).getTime()));
        // 9 − 8 = 1 hour each day, over five days, gives 5.
        assertEquals(5, week.dailyOvertime, 0.001);
        // Once daily overtime is set, the weekly overtime figure must drop to 0 even though the
        // 40-hour weekly setting is still in place.
        assertEquals(0, week.weeklyOvertime, 0.001);
        // 5 hours × 20 × (1.25 − 1) = 25.
        assertEquals(5 * 20 * 0.25, week.overtimePay, 0.001);
    }

    @Test
    public void trackingHoursMoveTheAlarmsAndReminderSettingsSetOrCancelTheReminder() {
        Prefs.getInstance(App.context).putLong("automation-manual-switch", 1);
        open();
        TimePreference start = (TimePreference) click("tracking_start_time");
        start.timePicker.setHour(7);
        start.timePicker.setMinute(15);
        ok(start);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Calendar cal = Calendar.getInstance();
        boolean moved = false;
        // Any single wake-up alarm whose time, one second earlier, reads as 7:15 local is enough
        // to pass.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            cal.setTimeInMillis(alarm.triggerAtTime - 1000);
            moved |= alarm.type == AlarmManager.RTC_WAKEUP && cal.get(Calendar.HOUR_OF_DAY) == 7 && cal.get(Calendar.MINUTE) == 15;
        }
        assertTrue(moved);

        // Clearing the days without reminders cancels the reminders shown
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Posts a notification by hand with id 1899 on the reminders channel, so there is
        // something for the day change to cancel.
        notifications.notify(1899, new Notification.Builder(activity, "tsq-chan-reminders")
                .setSmallIcon(R.mipmap.ic_notification).build());
        Preference days = click("disable_notif_week_days");
        // Toggles positions 0 and 6 of the multi-choice list, which leaves no day selected, as the
        // empty summary confirms.
        pick(days, 0);
        pick(days, 6);
        ok(days);
        assertEquals("", days.getSummary().toString());
        // A count of 0 means the notification posted above was cancelled.
        assertEquals(0, shadowOf(notifications).size());

        // Reminders on set the nightly reminder, and off cancel it
        click("notifications_reminders_enabled");
        // The first click must leave exactly one publisher alarm scheduled, and the second click
        // must leave none.
        assertEquals(1, reminders(alarms));
        click("notifications_reminders_enabled");
        assertEquals(0, reminders(alarms));
    }

    /**
     * Counts scheduled alarms whose PendingIntent targets NotificationScheduledPublisher. Alarms
     * without an operation are skipped before shadowOf is called on it.
     */
    private static long reminders(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream().filter(alarm -> alarm.operation != null && NotificationScheduledPublisher.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).count();
    }

    @Test
    public void subscribeOpensThePaywallAndManageOpensTheStoresSubscriptionPage() {
        open();
        click("SUBSCRIBE_BUTTON");
        // shadowOf(activity) reads the starts made by the settings activity itself.
        assertEquals(PaywallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click("MANAGE_SUBSCRIPTION_BUTTON");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the start and the end of the store address are checked, so the query between them
        // is left free.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/account/subscriptions?"));
        assertTrue(store.getDataString().endsWith("&package=co.privelio.timetracker"));
    }

    @Test
    public void theSummariesShowTheChosenValuesAndTheyTakeEffect() {
        open();
        // These are the defaults before any change is made.
        assertEquals("Monday", find("week_start_day_list").getSummary().toString());
        assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday", find("tracking_week_days").getSummary().toString());

        Preference week = click("week_start_day_list");
        // Position 0 of the week-start list is Sunday, as the summary shows next.
        pick(week, 0);
        assertEquals("Sunday", week.getSummary().toString());

        EditTextPreference rate = (EditTextPreference) click("default_hourly_rate");
        rate.getEditText().setText("25");
        ok(rate);
        assertEquals("25", rate.getSummary().toString());
        // New blocks take the default hourly rate, so the change shows up in createBlock at once.
        assertEquals(25.0, BlockRepository.createBlock("manual").getHourly_rate(), 0.001);

        ListPreference currency = (ListPreference) click("currency_symbol");
        pick(currency, 1);
        assertEquals("Euro (€)", currency.getSummary().toString());
        // The formatted amount must use the chosen symbol. restoreSharedState clears the cached
        // currency format afterwards.
        assertTrue(MoneyFormat.formatMoney(12).contains("€"));

        // One click toggles the checkbox, after which 1.5 hours must format through the
        // hourDuration string.
        click("show_decimal_times");
        assertEquals(activity.getString(R.string.hourDuration, 1.5), MoneyFormat.formatDuration(activity, 1.5));

        // The week start reaches the shared PayPeriods calendar, and is checked, only after the
        // screen is paused.
        controller.pause();
        assertEquals(Calendar.SUNDAY, PayPeriods.calendar.getFirstDayOfWeek());
    }
}
