/*
 * Serves as the block card adapter's action listener while holding only the tracked times
 * activity; no callback methods are declared here.
 */
package app;

import app.timesheet.ui.BlockCardAdapter;

import co.privelio.timetracker.TrackedTimesActivity;

public class TrackedTimesHolder implements BlockCardAdapter.BlockActionListener {
    public final TrackedTimesActivity activity;

    public TrackedTimesHolder(TrackedTimesActivity activity) {
        this.activity = activity;
    }
}
