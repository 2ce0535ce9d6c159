package app;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;

import app.account.AuthManager;
import app.account.StartUpHelper;
import co.privelio.timetracker.model.User;

/**
 * Runs the start-up that the splash screen runs (settings defaults, the user, the blocks).
 */
public class StartedApp {
    public static User bootstrap() throws Exception {
        if (!AuthManager.authInitialized) {
            // Robolectric drops what an earlier test left on the main looper, auth's first state
            // call among it
            new AuthManager();
        }
        waitFor(() -> AuthManager.authInitialized);
        return await(StartUpHelper.bootstrap());
    }
}
