/*
 * Negative-button handler for the permission explanation dialog that TrackingScheduler shows. It
 * turns tracking off and has the shared scheduler instance redo its alarms. It then refreshes the
 * tracking status shown on screen when the stored context is a HomeActivity.
 */
package app.data.tracking;

import android.content.Context;
import android.content.DialogInterface;

import co.privelio.timetracker.HomeActivity;

public class PermissionDeclineListener implements DialogInterface.OnClickListener {
    public final Context context;

    public PermissionDeclineListener(TrackingScheduler trackingScheduler, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.setTrackingEnabled(false);
        TrackingScheduler.instance.scheduleTrackingAlarms(this.context, false);
        if (this.context instanceof HomeActivity) {
            ((HomeActivity) this.context).refreshTrackingStatus();
        }
    }
}
