/*
 * Observer that recomputes the timesheet activity's earnings on each change and does not read the
 * delivered value.
 */
package app;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import co.privelio.timetracker.TimesheetActivity;

public class TimesheetObserver implements Observer {
    public final TimesheetActivity activity;

    public TimesheetObserver(TimesheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Object blocks) {
        this.activity.calculateEarnings();
    }
}
