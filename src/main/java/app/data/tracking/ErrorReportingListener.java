/*
 * Prints a failed task's stack trace and records the exception as a non-fatal in Firebase
 * Crashlytics; the parser passed to the constructor is not kept.
 */
package app.data.tracking;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.gms.tasks.OnFailureListener;

public class ErrorReportingListener implements OnFailureListener {
    public ErrorReportingListener(LogActivityParser parser) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
