package app;

import co.privelio.timetracker.TrackedTimesActivity;

/**
 * Runnable that reloads the tracked blocks in TrackedTimesActivity.
 */
public class TrackedTimesRefresher implements Runnable {
    public final TrackedTimesActivity activity;

    public TrackedTimesRefresher(TrackedTimesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.loadBlocks();
    }
}
