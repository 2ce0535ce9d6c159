package app.account;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs background work, such as submitting feedback, off the main thread, one task at a time.
 */
public final class BackgroundExecutors {
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private BackgroundExecutors() {
    }
}
