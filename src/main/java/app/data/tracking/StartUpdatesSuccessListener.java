package app.data.tracking;

import app.util.AppHelpers;

/**
 * Success callback for the location-update request; it only appends a log entry.
 */
public class StartUpdatesSuccessListener implements f.c.a.d.p.e_2 {
    public final LocationUpdatesStarter starter;

    public StartUpdatesSuccessListener(LocationUpdatesStarter starter) {
        this.starter = starter;
    }

    @Override
    public void d(Object obj) {
        AppHelpers.appendLog(starter.context, "LocationReceiveSetup", "• started monitoring updates successfully");
    }
}
