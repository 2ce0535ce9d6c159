/*
 * Shows the automation-off string as a short toast when a Play services task succeeds. The task's
 * result is ignored, so the listener fits a task of any result type, and the service supplies only
 * the application context.
 */
package app.data.tracking;

import android.widget.Toast;

import co.privelio.timetracker.R;
import co.privelio.timetracker.util.location.BackgroundDetectedActivitiesService;

import com.google.android.gms.tasks.OnSuccessListener;

public class AutomationOffListener implements OnSuccessListener {
    public final BackgroundDetectedActivitiesService service;

    public AutomationOffListener(BackgroundDetectedActivitiesService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Object result) {
        Toast.makeText(
                service.getApplicationContext(),
                service.getApplicationContext().getString(R.string.automation_off),
                Toast.LENGTH_SHORT).show();
    }
}
