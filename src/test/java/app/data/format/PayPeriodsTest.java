/*
 * Checks PayPeriods: which period a moment falls in, the period count, day and week keys, and
 * range labels. configure writes the pay-period preferences and reloads them; these tests use
 * length unit 0 as days, 1 as weeks, 2 as months and 3 as twice a month. The tests compare periods
 * by their count and by their start and end, which run from a midnight to the next period's
 * midnight. Moments are taken at noon so that neither the time of day nor a shift in daylight
 * saving moves them to another day.
 */
package app.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.preference.PreferenceManager;

import co.privelio.timetracker.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PayPeriodsTest {

    private static long millis(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, 12, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Period bounds are compared against these midnights.
     */
    private static long midnight(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, 0, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The twice-a-month days 1 and 16 are written on every call but are read only by unit 3, as
     * the twiceDay1 check shows.
     */
    private static void configure(long length, long unit, String startDate) {
        Prefs prefs = Prefs.getInstance(App.context);
        prefs.putLong("payperiod.length.value", length);
        prefs.putLong("payperiod.length.unit", unit);
        prefs.putLong("payperiod.twice_d1.value", 1);
        prefs.putLong("payperiod.twice_d2.value", 16);
        prefs.putString("payperiod.startdate", startDate);
        PayPeriods.loadPayPeriodConfig();
    }

    // The stored start date keeps the milliseconds of the moment it was loaded, so whole seconds
    // are compared.
    private static void assertPeriod(int count, long start, long end, PeriodRange range) {
        assertEquals(count, range.count);
        assertEquals(start / 1000, range.startMillis / 1000);
        assertEquals(end / 1000, range.endMillis / 1000);
    }

    @Test
    public void weeklyPeriodsAreCountedOnBothSidesOfTheStartDate() {
        configure(1, 1, "2024-1-1");
        // 10 January is in the second week counted from 1 January: 8 to 15 January.
        assertPeriod(2, midnight(2024, 1, 8), midnight(2024, 1, 15), PayPeriods.getPayPeriod(millis(2024, 1, 10)));
        // The week just before the start date is numbered −1, while the one opening at the start
        // is 1.
        assertPeriod(-1, midnight(2023, 12, 25), midnight(2024, 1, 1), PayPeriods.getPayPeriod(millis(2023, 12, 30)));
        assertEquals(2, PayPeriods.getPeriodCount(millis(2024, 1, 10)));
        // the start date itself opens the first period
        assertPeriod(1, midnight(2024, 1, 1), midnight(2024, 1, 8), PayPeriods.getPayPeriod(PayPeriods.payPeriodStart.getTime()));
    }

    @Test
    public void dayAndMonthPeriodsUseTheirLength() {
        configure(14, 0, "2024-1-1");
        // Periods of 14 days from 1 January: 20 January falls in the second one, from 15 to 29
        // January.
        assertPeriod(2, midnight(2024, 1, 15), midnight(2024, 1, 29), PayPeriods.getPayPeriod(millis(2024, 1, 20)));
        configure(1, 2, "2024-1-15");
        // Monthly periods from 15 January: 15 March to 15 April is the third.
        assertPeriod(3, midnight(2024, 3, 15), midnight(2024, 4, 15), PayPeriods.getPayPeriod(millis(2024, 3, 20)));
    }

    @Test
    public void anInvalidLengthFallsBackToOne() {
        // A length of 0 is replaced by 1, so with one-day periods from 1 January, 3 January is the
        // third.
        configure(0, 0, "2024-1-1");
        assertEquals(1, PayPeriods.periodLength);
        assertEquals(3, PayPeriods.getPeriodCount(millis(2024, 1, 3)));
    }

    @Test
    public void twiceAMonthSplitsEachMonthOnTheSecondDay() {
        // An empty start date makes the code choose a start itself; the test takes the bounds from
        // whatever payPeriodStart becomes, with halves split on the 16th and the next month's 1st.
        configure(1, 3, "");
        Calendar cal = Calendar.getInstance();
        cal.setTime(PayPeriods.payPeriodStart);
        long first = cal.getTimeInMillis();
        cal.set(Calendar.DAY_OF_MONTH, 16);
        long second = cal.getTimeInMillis();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        long next = cal.getTimeInMillis();
        assertEquals(1, PayPeriods.twiceDay1);

        // 9 days after the start is still in the first half, counted 0.
        assertPeriod(0, first, second, PayPeriods.getPayPeriod(first + 9 * 86400000L));
        assertPeriod(1, second, next, PayPeriods.getPayPeriod(second + 86400000L));
        // The 16th itself opens the second half.
        assertPeriod(1, second, next, PayPeriods.getPayPeriod(second));
        // A day into the next month is the third half, counted 2.
        assertEquals(2, PayPeriods.getPeriodCount(next + 86400000L));
        assertEquals(-1, PayPeriods.getPeriodCount(first - 86400000L));
        // 20 days before the start reaches back past the half just before it, into the one counted
        // −2.
        assertEquals(-2, PayPeriods.getPeriodCount(first - 20 * 86400000L));
    }

    @Test
    public void dayAndWeekKeysFollowTheChosenFirstDayOfWeek() {
        // 5 February is day 36 of 2024, and its key is 2024036.
        assertEquals(2024036, PayPeriods.getDayKey(millis(2024, 2, 5)));
        // With "1", Sunday 7 and Monday 8 January fall in different weeks, so weeks open on
        // Monday; with "0" they share one.
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putString("week_start_day_list", "1").commit();
        PayPeriods.loadWeekStartDay();
        assertNotEquals(PayPeriods.getWeekKey(millis(2024, 1, 7)), PayPeriods.getWeekKey(millis(2024, 1, 8)));
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putString("week_start_day_list", "0").commit();
        PayPeriods.loadWeekStartDay();
        assertEquals(PayPeriods.getWeekKey(millis(2024, 1, 7)), PayPeriods.getWeekKey(millis(2024, 1, 8)));
        // the last days of 2024 are in the first week of 2025, not in that of 2024
        assertEquals(PayPeriods.getWeekKey(millis(2025, 1, 1)), PayPeriods.getWeekKey(millis(2024, 12, 30)));
        // Noon on 3 March gives midnight of 4 March.
        assertEquals(midnight(2024, 3, 4), PayPeriods.getNextDayMillis(millis(2024, 3, 3)));
    }

    @Test
    public void rangesNameTheMonthOnceWithinOneMonth() {
        // The end is exclusive and shown as the day before it: an end on 16 May prints 15, and one
        // month name is enough within the same month.
        assertEquals("13 - 15 May", PayPeriods.formatRange(millis(2024, 5, 13), millis(2024, 5, 16)));
        assertEquals("29 October - 5 November", PayPeriods.formatRange(millis(2024, 10, 29), millis(2024, 11, 6)));
        PreferenceManager.getDefaultSharedPreferences(App.context).edit().putString("week_start_day_list", "1").commit();
        PayPeriods.loadWeekStartDay();
        // With Monday first, 10 January's week runs from 8 to 14 January.
        assertEquals("8 - 14 January", PayPeriods.formatWeekRange(new java.util.Date(millis(2024, 1, 10))));
    }
}
