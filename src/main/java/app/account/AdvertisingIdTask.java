/*
 * Looks up the device's advertising id through the Play services client as a Callable. It blocks
 * whichever thread runs it and returns the id string.
 */
package app.account;

import co.privelio.timetracker.App;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

public final class AdvertisingIdTask implements Callable<String> {
    @Override
    public String call() throws Exception {
        // Blocking lookup; its exceptions reach the caller.
        return AdvertisingIdClient.getAdvertisingIdInfo(App.context).getId();
    }
}
