package app.main.core;

import androidx.annotation.NonNull;

import app.util.AppHelpers;
import co.privelio.timetracker.SplashActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The start-up data failed to load: reports it and shows the blocking load-error dialog.
 */
public class BatchCommitCallback implements OnFailureListener {
    public final SplashActivity activity;

    public BatchCommitCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        AppHelpers.showLoadError(activity);
    }
}
