package app.main.core;

import android.content.Intent;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.SplashActivity;
import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The start-up data has loaded: opens Home and closes the splash, when asked to. On a first run
 * onboarding opens Home instead.
 */
public class TimesheetSaveCallback implements OnSuccessListener<User> {
    public final SplashActivity activity;
    public final boolean openHome;

    public TimesheetSaveCallback(SplashActivity activity, boolean openHome) {
        this.activity = activity;
        this.openHome = openHome;
    }

    @Override
    public void onSuccess(User user) {
        if (openHome) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        }
    }
}
