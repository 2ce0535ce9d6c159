package app;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;

import app.account.AuthManager;
import app.account.BlockRepository;
import app.account.StartUpHelper;
import app.account.TimesheetCache;
import co.privelio.timetracker.model.User;

/**
 * Runs the start-up that the splash screen runs (settings defaults, the user, the blocks).
 */
public class StartedApp {
    public static User bootstrap() throws Exception {
        authReady();
        return await(StartUpHelper.bootstrap());
    }

    /**
     * Lets auth report its first state. The app waits for it a second at a time, but Robolectric's
     * sleep does not wait, and Robolectric drops what an earlier test left on the main looper.
     */
    public static void authReady() throws Exception {
        if (!AuthManager.authInitialized) {
            new AuthManager();
        }
        waitFor(() -> AuthManager.authInitialized);
        // so is the last step of an earlier test's fetch of the entries or load of the timesheets,
        // which would stay pending and hold back every later start-up
        BlockRepository.pendingFetch = null;
        TimesheetCache.loadTask = null;
    }
}
