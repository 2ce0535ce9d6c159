/*
 * Timer task that, on each run, posts a call to the activity's updateElapsedTimer onto the UI
 * thread.
 */
package app;

import co.privelio.timetracker.TrackedTimesActivity;

import java.util.TimerTask;

public class TrackedTimesUpdateTask extends TimerTask {
    public final TrackedTimesActivity activity;

    public TrackedTimesUpdateTask(TrackedTimesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A TimerTask runs on the Timer's own thread, so the view update is handed to the UI
        // thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrackedTimesUpdateTask.this.activity.updateElapsedTimer();
            }
        });
    }
}
