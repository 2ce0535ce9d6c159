/*
 * Click handler that opens SettingsActivity from the timesheet screen with no extras; the block
 * details screen instead asks for one fragment directly.
 */
package app;

import android.content.Intent;
import android.view.View;

import co.privelio.timetracker.SettingsActivity;
import co.privelio.timetracker.TimesheetActivity;

public class TimesheetSettingsClickListener implements View.OnClickListener {
    public final TimesheetActivity activity;

    public TimesheetSettingsClickListener(TimesheetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.activity, SettingsActivity.class);
        this.activity.startActivity(intent);
    }
}
