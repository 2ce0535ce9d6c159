/*
 * Handles a failed timesheet fetch by logging it under the TimesheetUtil tag and reporting the
 * exception to Crashlytics. It leaves TimesheetCache unchanged and does nothing with its fetcher
 * argument.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TimesheetFailureListener implements OnFailureListener {
    public TimesheetFailureListener(TimesheetCache.Fetcher fetcher) {
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        Log.d("TimesheetUtil", "failed to fetch timesheets");
        Log.d("TimesheetUtil", exception.toString());
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
