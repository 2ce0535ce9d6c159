package app.data.tracking;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.util.AppHelpers;

import co.privelio.timetracker.util.location.LocationUpdateReceiver;

import com.google.android.gms.location.LocationRequest;

import f.c.a.d.p.d0;

import java.util.concurrent.Executor;

/**
 * The argument is never read; only the stored context, request and scheduler are used.
 */
public class LocationUpdatesStarter implements f.c.a.d.p.e_2 {
    public final Context context;
    public final LocationRequest request;
    public final TrackingScheduler trackingScheduler;

    public LocationUpdatesStarter(TrackingScheduler trackingScheduler, Context context, LocationRequest request) {
        this.trackingScheduler = trackingScheduler;
        this.context = context;
        this.request = request;
    }

    @Override
    public void d(Object locationSettingsResponse) {
        AppHelpers.appendLog(context, "LocationReceiveSetup", "• All good to start location updates");

        Intent intent = new Intent(context, LocationUpdateReceiver.class);
        // Request code 0 with no flags means the same intent yields an equal PendingIntent on
        // every run. That lets the removal below hit the earlier subscription.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Only fine location is checked. Without it nothing is removed or requested; the failure
        // is just logged.
        if (c.h.c.a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppHelpers.appendLog(context, "LocationReceiveSetup", "• failed to start location updates because we don't have permission");
        } else {
            // stop anything that's monitoring our intent to make sure we never end up
            // with double or redundant subscriptions
            try{ trackingScheduler.locationClient.e(pendingIntent); } catch(Exception e) { e.printStackTrace(); };

            // now a new request, delivered to the pending intent
            f.c.a.d.i.c_2 locationClient = trackingScheduler.locationClient;
            // The request is wrapped with Long.MAX_VALUE as its final argument.
            f.c.a.d.h.k.r requestWrapper = new f.c.a.d.h.k.r(request, f.c.a.d.h.k.r.o, null, false, false, false, null, false, false,
                    null, Long.MAX_VALUE);
            f.c.a.d.e.k.i.p.a_2 callBuilder = f.c.a.d.e.k.i.p.a();
            callBuilder.a = new f.c.a.d.i.j_2(locationClient, requestWrapper, pendingIntent);
            callBuilder.d = 2417;
            // Both listeners attach to the result of this call and run on mainExecutor.
            d0 pendingRequest = (d0) locationClient.c(1, callBuilder.a());
            Executor mainExecutor = f.c.a.d.p.i_2.a;
            // Success only logs. Failure goes to LocationFailureListener, which receives this
            // starter.
            pendingRequest.g(mainExecutor, new StartUpdatesSuccessListener(this));
            pendingRequest.e(mainExecutor, new LocationFailureListener(this));
        }
    }
}
