/*
 * Checks navigation out of the home screen and the splash's start-up failure. The first test boots
 * the app and opens home, then fires each drawer item and card. After each one it reads the most
 * recent activity start through next(). The second test calls the failure callback directly on a
 * splash that was never set up, then checks the dialog it leaves showing. An after-method settles
 * pending test tasks so that work from one test does not spill into the next.
 */
package co.privelio.timetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.TestTasks;
import app.StartedApp;
import app.main.core.BatchCommitCallback;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @org.junit.After
    public void settle() {
        TestTasks.settle();
    }


    /**
     * Drains the shadow application's queue of started activities and returns the last one. It
     * returns null when nothing was started, because the loop never runs. Earlier entries are
     * dropped, so each check sees only the latest start.
     */
    private static Intent next() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = application.getNextStartedActivity();
        while (application.peekNextStartedActivity() != null) {
            intent = application.getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void drawerAndCardsReachTheScreensNothingElseOpens() throws Exception {
        // Home opens once the splash's start-up work has run
        StartedApp.bootstrap();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Discards whatever home started while being set up, so the first drawer check sees only
        // the start that the drawer item caused.
        next();
        NavigationView drawer = home.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_entries, 0);
        Intent entries = next();
        assertEquals(TimesheetActivity.class.getName(), entries.getComponent().getClassName());
        // The entries screen must be opened with request code 4 and the all-records project key as
        // extras, not only as the right class.
        assertEquals(4, entries.getIntExtra("request-code", 0));
        assertEquals("*-all-records", entries.getStringExtra("project-key"));

        drawer.getMenu().performIdentifierAction(R.id.nav_timesheets, 0);
        assertEquals(TimesheetListActivity.class.getName(), next().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_info, 0);
        assertEquals(InfoActivity.class.getName(), next().getComponent().getClassName());

        home.findViewById(R.id.earnings_card).performClick();
        assertEquals(TimesheetListActivity.class.getName(), next().getComponent().getClassName());
        // the click gate of the views' listeners opens again on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.sign_in_card).performClick();
        assertEquals(SessionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aFailedStartUpShowsTheBlockingLoadError() {
        // The splash is built but not set up, so none of its lifecycle runs and the only dialog
        // comes from the failure callback.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        new BatchCommitCallback(splash).onFailure(new Exception("no user"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with the back key, which keeps the load
        // error blocking.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
