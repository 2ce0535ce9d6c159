/*
 * Replaces the running timer's start with a picked date, warning first if its weekday differs from
 * the old start. The new start is saved under timer_start_key, and the timer display is then
 * refreshed.
 */
package app;

import android.widget.Toast;

import app.data.format.DateCallback;
import app.data.format.PayPeriods;
import app.data.format.ToastWrapper;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.R;

import java.util.Date;

public final class HomeStartDateListener implements DateCallback {
    public final HomeActivity activity;

    @Override
    public final void onDateSelected(Date date) {
        // This compares against the previous timerStart, so it must run before the assignment
        // below.
        if (!PayPeriods.getWeekdayName(activity.timerStart).equalsIgnoreCase(PayPeriods.getWeekdayName(date))) {
            ToastWrapper.makeText(activity, activity.getResources().getText(R.string.toast_block_day_mismatch), Toast.LENGTH_LONG).show();
        }
        activity.timerStart = date;
        // Stored as epoch milliseconds from getTime.
        activity.prefs.edit().putLong("timer_start_key", activity.timerStart.getTime()).apply();
        activity.updateTimerUi();
    }

    public HomeStartDateListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
