package app;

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
        HomeActivity homeActivity = this.activity;
        // Compared against the old timerStart before it is replaced. A weekday change only warns.
        if (!PayPeriods.getWeekdayName(homeActivity.timerStart).equalsIgnoreCase(PayPeriods.getWeekdayName(date))) {
            ToastWrapper.makeText(homeActivity, homeActivity.getResources().getText(R.string.toast_block_day_mismatch), 1).show();
        }
        homeActivity.timerStart = date;
        // Stored as epoch milliseconds under timer_start_key.
        homeActivity.prefs.edit().putLong("timer_start_key", homeActivity.timerStart.getTime()).apply();
        homeActivity.updateTimerUi();
    }

    public HomeStartDateListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
