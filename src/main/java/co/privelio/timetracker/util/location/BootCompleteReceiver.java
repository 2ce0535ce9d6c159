/*
 * Re-arms the tracking alarms after the device finishes booting or airplane mode changes, logging
 * which of the two events occurred; any other broadcast is ignored.
 */
package co.privelio.timetracker.util.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.tracking.TrackingScheduler;

import app.util.AppHelpers;

public class BootCompleteReceiver extends BroadcastReceiver {

  public static final String TAG = BootCompleteReceiver.class.getSimpleName();

  @Override public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      AppHelpers.appendLog(context, TAG, "Device Boot Complete Event");

      TrackingScheduler.instance.scheduleTrackingAlarms(context, false);
    }
    // Handled the same way as boot; an intent carries one action, so at most one branch runs.
    if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
      AppHelpers.appendLog(context, TAG, "Airplane mode changed");
      TrackingScheduler.instance.scheduleTrackingAlarms(context, false);
    }
  }
}
