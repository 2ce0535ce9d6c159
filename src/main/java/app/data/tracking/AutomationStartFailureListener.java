/*
 * Handles a failed start of automatic tracking in three steps: it logs an error under the
 * service's tag, prints the exception's stack trace, then shows the failed-to-start string as a
 * short toast. The service reference is used only for its tag and its application context.
 */
package app.data.tracking;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import co.privelio.timetracker.R;
import co.privelio.timetracker.util.location.BackgroundDetectedActivitiesService;

import com.google.android.gms.tasks.OnFailureListener;

public class AutomationStartFailureListener implements OnFailureListener {
    public final BackgroundDetectedActivitiesService service;

    public AutomationStartFailureListener(BackgroundDetectedActivitiesService service) {
        this.service = service;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e(BackgroundDetectedActivitiesService.TAG, "Tempora: Automatic tracking failed to start");
        e.printStackTrace();

        Toast.makeText(
                service.getApplicationContext(),
                service.getApplicationContext().getString(R.string.automation_failed_start),
                Toast.LENGTH_SHORT).show();
    }
}
