package co.privelio.timetracker;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the helpers that have none of their own.
 */
public class App extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
