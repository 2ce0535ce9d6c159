/*
 * Attached to a user lookup, it ties analytics to the signed-in user before logging the given
 * event with its bundle.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import co.privelio.timetracker.model.User;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs an analytics event once the user is known, under that user's id.
 */
public class LoginSuccessListener implements OnSuccessListener<User> {
    public final Bundle bundle;
    public final FirebaseAnalytics analytics;
    public final String event;

    public LoginSuccessListener(Context context, Bundle bundle, FirebaseAnalytics analytics, String event) {
        this.bundle = bundle;
        this.analytics = analytics;
        this.event = event;
    }

    @Override
    public void onSuccess(User user) {
        // A null user still logs the event, with the analytics user id left as it was.
        if (user != null) {
            analytics.setUserId(user.getId());
        }
        analytics.logEvent(event, bundle);
    }
}
