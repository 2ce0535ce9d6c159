package co.privelio.timetracker;

import android.app.Application;
import android.content.Context;

import app.account.NotificationHelper;

/**
 * Holds the application context for the helpers that have none of their own.
 */
public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The reminder channel must exist before the timer or a reminder posts to it.
        NotificationHelper.initChannel(this);
    }
}
