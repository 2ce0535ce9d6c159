package app.data.tracking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationRequest;

import f.c.a.d.i.g0;
import f.c.a.d.p.a_2;
import f.c.a.d.p.d0;
import f.c.a.d.p.g_2;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Builds a location request from remote config and submits a settings request with it. Updates
 * then start on success, or the failure is reported.
 */
public class LocationUpdateRequester implements a_2<Boolean, Object> {
    public final TrackingScheduler scheduler;
    public final Context context;

    public LocationUpdateRequester(TrackingScheduler self, Context context) {
        scheduler = self;
        this.context = context;
    }

    @Override
    public Object a(@NonNull g_2<Boolean> backoffTask) {
        TrackingScheduler self = scheduler;
        Context context = this.context;

        f.c.c.c0.f_2 remoteConfig = f.c.c.c0.f_2.a();
        long interval = remoteConfig.b("location_update_interval");
        long fastestInterval = remoteConfig.b("location_update_fastest_interval");
        long maxWaitTime = remoteConfig.b("location_max_wait_time");
        int priority = (int) remoteConfig.b("location_priority");
        LocationRequest request = new LocationRequest();
        // Remote config values are in seconds, so 30 becomes 30,000 ms.
        long intervalMillis = interval * 1000L;
        LocationRequest.A(intervalMillis);
        request.e_4 = intervalMillis;
        if (!request.g) {
            // The interval divided by six, so 60,000 ms gives 10,000. This is overwritten just
            // below.
            request.f_4 = (long) (intervalMillis / 6.0);
        }
        long fastestMillis = fastestInterval * 1000L;
        LocationRequest.A(fastestMillis);
        request.g = true;
        request.f_4 = fastestMillis;
        long maxWaitMillis = maxWaitTime * 1000L;
        LocationRequest.A(maxWaitMillis);
        request.k = maxWaitMillis;
        // Any other priority throws, and no settings request is made.
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        request.d = priority;

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(request);
        f.c.a.d.e.k.a_2<f.c.a.d.e.k.a_2.d_2.c_2> api = f.c.a.d.i.d_2.a;
        f.c.a.d.e.k.b_2 settingsClient = new f.c.a.d.i.i_2(context);
        f.c.a.d.i.e_2 settingsRequest = new f.c.a.d.i.e_2(requests, false, false, null);
        f.c.a.d.e.k.i.p.a_2 callBuilder = f.c.a.d.e.k.i.p.a();
        callBuilder.a = new g0(settingsRequest);
        callBuilder.d = 2426;
        // On success LocationUpdatesStarter receives this request; on failure
        // LocationSettingsFailureListener handles it.
        g_2 settingsTask = settingsClient.c(0, callBuilder.a());
        LocationUpdatesStarter onSettingsOk = new LocationUpdatesStarter(self, context, request);
        d0 task = (d0) settingsTask;
        Executor mainExecutor = f.c.a.d.p.i_2.a;
        task.g(mainExecutor, onSettingsOk);
        task.e(mainExecutor, new LocationSettingsFailureListener(self, context));

        // The outcome is delivered only through those listeners.
        return null;
    }
}
