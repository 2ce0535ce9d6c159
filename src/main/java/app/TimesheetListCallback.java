/*
 * Implements PageMarker while only holding the timesheet list activity; it declares no methods of
 * its own.
 */
package app;

import app.timesheet.ui.PageMarker;

import co.privelio.timetracker.TimesheetListActivity;

public class TimesheetListCallback implements PageMarker {
    public final TimesheetListActivity activity;

    public TimesheetListCallback(TimesheetListActivity activity) {
        this.activity = activity;
    }
}
