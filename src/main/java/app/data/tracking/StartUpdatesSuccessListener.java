/*
 * Success callback for the update request that LocationUpdatesStarter makes. It ignores the task
 * result and only appends a confirmation line to the log, using the starter's context.
 */
package app.data.tracking;

import app.util.AppHelpers;

import com.google.android.gms.tasks.OnSuccessListener;

public class StartUpdatesSuccessListener implements OnSuccessListener {
    public final LocationUpdatesStarter starter;

    public StartUpdatesSuccessListener(LocationUpdatesStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onSuccess(Object result) {
        AppHelpers.appendLog(starter.context, "LocationReceiveSetup", "• started monitoring updates successfully");
    }
}
