/*
 * Shows a short toast saying activity updates could not be removed when that Play services task
 * fails. The service is kept only to reach its application context, and the exception passed in is
 * neither logged nor shown.
 */
package app.data.tracking;

import android.widget.Toast;

import androidx.annotation.NonNull;

import co.privelio.timetracker.util.location.BackgroundDetectedActivitiesService;

import com.google.android.gms.tasks.OnFailureListener;

public class ActivityRemovalFailureListener implements OnFailureListener {
    public final BackgroundDetectedActivitiesService service;

    public ActivityRemovalFailureListener(BackgroundDetectedActivitiesService service) {
        this.service = service;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Toast.makeText(
                service.getApplicationContext(),
                "Failed to remove activity updates!",
                Toast.LENGTH_SHORT).show();
    }
}
