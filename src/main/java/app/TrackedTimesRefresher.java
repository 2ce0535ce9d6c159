package app;

import androidx.lifecycle.Lifecycle;

import co.privelio.timetracker.TrackedTimesActivity;

/**
 * Runnable that reloads the tracked blocks in TrackedTimesActivity.
 */
public class TrackedTimesRefresher implements Runnable {
    public final TrackedTimesActivity activity;

    public TrackedTimesRefresher(TrackedTimesActivity activity) {
        this.activity = activity;
    }

    /**
     * A retry due after the screen has paused ends the retries; the next resume loads again.
     */
    @Override
    public void run() {
        if (this.activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            this.activity.loadBlocks();
        }
    }
}
