package app.account;

import co.privelio.timetracker.App;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class AdvertisingIdTask implements Callable {
    @Override
    public Object call() throws GooglePlayServicesNotAvailableException, IOException {
        // Blocking lookup; both declared exceptions reach the caller.
        return f.c.a.d.a.a.a_2.b(App.appContext).a;
    }
}
