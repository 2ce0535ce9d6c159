package app.data.format;

import android.app.TimePickerDialog;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import co.privelio.timetracker.App;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Most helpers reposition the one shared calendar, so its state only holds until the next helper
 * call.
 */
public class PayPeriods {
    public static java.text.DateFormat dateFormat = DateFormat.getDateFormat(App.context);
    public static java.text.DateFormat timeFormat = DateFormat.getTimeFormat(App.context);
    public static java.text.DateFormat mediumDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);

    public static java.text.DateFormat shortTimeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
    public static Calendar calendar = dateFormat.getCalendar();

    public static Date payPeriodStart;
    public static int periodLength = 1;
    public static int periodUnit = Calendar.MONTH;
    public static int twiceDay1 = 1;
    public static int twiceDay2 = 5;
    public static boolean configLoaded = false;

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public static android.icu.text.DateFormat icuTimeFormat = null;

    public static String formatTime(final Date date) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Built once on first use. The ICU formatter exists only from API 24, so older devices
            // use timeFormat.
            if (icuTimeFormat == null) {
                icuTimeFormat = android.icu.text.DateFormat.getTimeInstance(android.icu.text.SimpleDateFormat.SHORT);
            }
            return icuTimeFormat.format(date);
        } else {
            return timeFormat.format(date);
        }
    }

    /**
     * Gets an integer that uniquely identifies which day the date falls in
     *
     * @param dateTimeMillis Epoch date of the day
     * @return A unique int for the day
     */
    public static int getDayKey(long dateTimeMillis) {
        calendar.setTimeInMillis(dateTimeMillis);
        // DAY_OF_YEAR never exceeds 366, so years cannot overlap. 5 February 2024 gives 2024 *
        // 1000 + 36 = 2024036.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Gets the name of the weekday on which the given date falls
     *
     * @param date Date of the day
     * @return Name of the weekday
     */
    public static String getWeekdayName(Date date) {
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, which matches the weekdays array indices.
        return new DateFormatSymbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * Formats the range between the given dates. If the days fall within the same month, the month
     * is only displayed once. Examples:
     * <p>
     * 13 - 15 May
     * 14 March - 11 April
     * 29 October - 5 November
     *
     * @param startMillis First date of the sequential range
     * @param endMillis   First date after the sequential range
     * @return Formatted date range string
     */
    public static String formatRange(long startMillis, long endMillis) {
        calendar.setTimeInMillis(startMillis);
        int startMonth = calendar.get(Calendar.MONTH);
        String months[] = new DateFormatSymbols().getMonths();
        String firstMonthName = months[startMonth];
        int startDate = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(endMillis);
        calendar.add(Calendar.DAY_OF_YEAR, -1);  // endMillis is the first day in the next range, subtract one
        int endMonth = calendar.get(Calendar.MONTH);
        int endDate = calendar.get(Calendar.DAY_OF_MONTH);
        String result;
        // Only months are compared and no year is printed.
        if (startMonth == endMonth)
            result = startDate + " - " + endDate + " " + firstMonthName;
        else {
            result = startDate + " " + firstMonthName + " - " + endDate + " " + months[endMonth];
        }
        return result;
    }

    /**
     * Finds the pay period holding dateMillis, counted from payPeriodStart. count is that period's
     * signed index.
     */
    public static PeriodRange getPayPeriod(long dateMillis) {
        // Config loads once. After preferences change, loadPayPeriodConfig must be called again
        // because configLoaded stays true.
        if (!configLoaded)
            loadPayPeriodConfig();
        // A separate Calendar leaves the shared static calendar untouched.
        Calendar cal = Calendar.getInstance();
        cal.setTime(payPeriodStart);
        long periodStart = cal.getTimeInMillis();
        long periodEnd;
        int periodCount = 0;
        // DAY_OF_MONTH marks the twice-a-month pay period; each month is split at twiceDay2
        if (periodUnit == Calendar.DAY_OF_MONTH) {
            // Twice-monthly: each step moves one month, which is two halves. The anchor month's
            // first half is count 0.
            cal.add(Calendar.MONTH, 1);
            periodEnd = cal.getTimeInMillis();
            if (dateMillis >= payPeriodStart.getTime()) {
                cal.setTimeInMillis(periodEnd);
                while (periodEnd <= dateMillis) {
                    periodStart = periodEnd;
                    periodCount += 2;
                    cal.add(Calendar.MONTH, 1);
                    periodEnd = cal.getTimeInMillis();
                }
                // The month is split at twiceDay2. Dates from the split on fall in the second half,
                // with count one higher.
                cal.setTimeInMillis(periodStart);
                cal.set(Calendar.DAY_OF_MONTH, twiceDay2);
                if (cal.getTimeInMillis() <= dateMillis) {
                    periodCount++;
                    periodStart = cal.getTimeInMillis();
                } else {
                    periodEnd = cal.getTimeInMillis();
                }
            }
            else {
                // Steps back a month at a time. The second half of the previous month gets count
                // -1.
                cal.setTimeInMillis(periodStart);
                while (dateMillis < periodStart) {
                    periodEnd = periodStart;
                    periodCount -= 2;
                    cal.add(Calendar.MONTH, -1);
                    periodStart = cal.getTimeInMillis();
                }
                cal.set(Calendar.DAY_OF_MONTH, twiceDay2);
                if (dateMillis < cal.getTimeInMillis()) {
                    periodEnd = cal.getTimeInMillis();
                } else {
                    periodCount++;
                    periodStart = cal.getTimeInMillis();
                }
            }
        }
        else if (dateMillis < payPeriodStart.getTime()) {
            // The period just before the anchor is count -1 and holds its start but not its end.
            periodEnd = periodStart;
            periodCount = 0;
            while (dateMillis < periodStart) {
                periodEnd = periodStart;
                periodCount--;
                cal.add(periodUnit, -1 * periodLength);
                periodStart = cal.getTimeInMillis();
            }
        }
        else {
            long nextStart = periodStart;
            periodCount = 0;
            // A date on a boundary starts the later period. Weekly example: the anchor and three
            // days after it give count 1, covering anchor to anchor + 7 days.
            while (nextStart <= dateMillis) {
                periodStart = nextStart;
                periodCount++;
                cal.add(periodUnit, periodLength);
                nextStart = cal.getTimeInMillis();
            }
            periodEnd = nextStart;
        }
        PeriodRange result = new PeriodRange();
        result.startMillis = periodStart;
        result.endMillis = periodEnd;
        result.count = periodCount;
        return result;
    }

    public static int getPeriodCount(long dateMillis) {
        return getPayPeriod(dateMillis).count;
    }

    /**
     * Gets the name of the short weekday on which the given date falls
     *
     * @param date Date of the day
     * @return Name of the short weekday (eg, Mon)
     */
    public static String getShortWeekdayName(Date date) {
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Falls back to index 0, which is still inside the array, instead of throwing.
        if (dayOfWeek < 0 || dayOfWeek > 7) {
            // Prevent index errors that can crash the app, then report the error and attempt to recover
            FirebaseCrashlytics.getInstance().recordException(new Exception("Prevented invalid day-of-week array access: " + dayOfWeek));
            dayOfWeek = 0;
        }
        return new DateFormatSymbols().getShortWeekdays()[dayOfWeek];
    }

    /**
     * Gets the millis for the next day at midnight
     *
     * @param dateMillis Epoch date
     * @return Epoch date representing midnight in the next day
     */
    public static long getNextDayMillis(long dateMillis) {
        calendar.setTimeInMillis(dateMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0); // Start new day
        // Time fields are cleared first, so 23:59 on 3 March becomes 00:00 on 4 March.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Gets an integer that uniquely identifies which week the date falls in
     *
     * @param dateTimeMillis Epoch date
     * @return Year * 1000 + week of year
     */
    public static int getWeekKey(long dateTimeMillis) {
        calendar.setTimeInMillis(dateTimeMillis);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // The week's own year: late-December days in week 1 belong to the next year, early-January
        // days in the last week to the year before.
        int year = calendar.get(Calendar.YEAR);
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
        if (week > 50 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) year--;
        return year * 1000 + week;
    }

    public static String formatWeekRange(Date startTime) {
        calendar.setTime(startTime);
        // Moves to the week's first day. formatRange subtracts a day from the exclusive end, so
        // seven days are shown.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long startMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return formatRange(startMillis, calendar.getTimeInMillis());
    }

    public static void loadPayPeriodConfig() {
        // Missing numbers read as 0. A length below 1 is reset to 1, but the twice-monthly days
        // are used as read.
        periodLength = (int)Prefs.getInstance(App.context).getLong("payperiod.length.value");
        if (periodLength < 1) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid pay period length " + periodLength + ", resetting to 1"));
            periodLength = 1;
        }
        twiceDay1 = (int)Prefs.getInstance(App.context).getLong("payperiod.twice_d1.value");
        twiceDay2 =(int)Prefs.getInstance(App.context).getLong("payperiod.twice_d2.value");
        int unitIndex = (int)Prefs.getInstance(App.context).getLong("payperiod.length.unit");
        switch (unitIndex) {
            case 0:
                periodUnit = Calendar.DAY_OF_YEAR;
                break;
            case 1:
                periodUnit = Calendar.WEEK_OF_YEAR;
                break;
            case 2:
                periodUnit = Calendar.MONTH;
                break;
            case 3:
                // Twice a month, split on twiceDay1 and twiceDay2
                periodUnit = Calendar.DAY_OF_MONTH;
                break;
            // An unknown unit is only reported, so periodUnit keeps its previous value.
            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown pay period unit " + unitIndex + " in setupPayPeriodConfig"));
        }
        // Twice-monthly ignores the stored start date and anchors on twiceDay1 of the current
        // month at 00:00:01.
        if (periodUnit == Calendar.DAY_OF_MONTH) {
            Calendar ccal = Calendar.getInstance();
            ccal.setTime(new Date());
            ccal.set(Calendar.DAY_OF_MONTH, PayPeriods.twiceDay1);
            ccal.set(Calendar.HOUR_OF_DAY, 0);
            ccal.set(Calendar.MINUTE, 0);
            ccal.set(Calendar.SECOND, 1);
            payPeriodStart =  new Date(ccal.getTimeInMillis());
            ccal.set(Calendar.SECOND, 2);
            ccal.add(Calendar.MONTH, -1);
        }
        else {
            String payPeriodStartStr = Prefs.getInstance(App.context).getString("payperiod.startdate");
            // The start date is stored as year-month-day with a 1-based month. A malformed value
            // throws.
            String[] startDateParts = payPeriodStartStr.split("-");
            int year = Integer.parseInt(startDateParts[0]);
            int month = Integer.parseInt(startDateParts[1]) - 1;
            int day = Integer.parseInt(startDateParts[2]);
            final Calendar calendar1 = Calendar.getInstance();
            calendar1.set(year, month, day, 0, 0, 0);
            payPeriodStart = new Date(calendar1.getTimeInMillis());
        }
        configLoaded = true;
    }

    public static void loadWeekStartDay() {
        // +1 because week_start_day_list items are shifted, so Sunday=0, Monday=1, etc.
        String strValue = PreferenceManager.getDefaultSharedPreferences(App.context)
                .getString("week_start_day_list", "1");
        // The default "1" becomes 2, which is Calendar.MONDAY.
        calendar.setFirstDayOfWeek(Integer.parseInt(strValue) + 1);
    }

    public static void showTimePicker(@NonNull AppCompatActivity context, @NonNull Date initialDate,
                               @NonNull DateCallback callback) {
        // Only hour and minute change; initialDate's day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        // A failure building or showing the dialog is reported and swallowed, so the callback
        // never fires.
        try {
            new TimePickerDialog(context,
                    new TimePickerListener(calendar, callback),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(context)).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
