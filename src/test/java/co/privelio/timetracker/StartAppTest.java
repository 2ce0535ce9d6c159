/*
 * A first launch must lead from the launcher activity to onboarding and then Home, and a later
 * launch must go straight to Home. Each screen is started from the intent that the previous screen
 * started, the way the device would do it. start builds an activity from an intent, runs it
 * through setup, settles background tasks and saves a PNG of its window to target/screens. follow
 * waits until the application has recorded a started activity, checks that the activity is the
 * expected class and hands its intent to start. A static counter numbers the screenshots, so file
 * names sort in the order the screens opened.
 */
package co.privelio.timetracker;

import static app.TestTasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.StartedApp;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.TestTasks;
import app.account.AuthManager;
import app.account.BlockRepository;
import co.privelio.timetracker.model.Block;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Starts the app the way the launcher does and follows each screen it opens, saving a screenshot
 * of each in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @org.junit.After
    public void settle() {
        TestTasks.settle();
    }

    /**
     * Shared by every screenshot taken in the class; it is incremented before use, so the first
     * file is numbered 01. Nothing here resets it.
     */
    private static int shots;

    @Test
    public void firstRunGoesThroughOnboardingAndLaterRunsStraightHome() throws Exception {
        // Android grants the normal permissions at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StartedApp.authReady();
        // The intent comes from the package manager's launcher entry, so the test starts whichever
        // activity the manifest marks as the launcher rather than naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // On a first run, the launcher activity must hand off to OnboardingActivity.
        Activity onboarding = follow(start(launch), OnboardingActivity.class);
        // Tapping the onboarding action is what has to start HomeActivity.
        onboarding.findViewById(R.id.actionButton).performClick();
        follow(onboarding, HomeActivity.class);

        // A later run: Home shows the earnings of the stored entries, and the stats bar switches
        // them to hours
        Block block = BlockRepository.createBlock("manual");
        // At 20 per hour over the two hours set below, the entry earns 40, which Home shows as
        // "$40".
        block.setHourly_rate(20.0);
        block.setStart(new Date());
        block.setEnd(new Date(System.currentTimeMillis() + 2 * 3600000L));
        BlockRepository.saveBlock(block);
        // The same launcher intent now has to reach Home without going through onboarding.
        Activity home = follow(start(launch), HomeActivity.class);
        TextView today = home.findViewById(R.id.today_earnings);
        assertEquals("$40", today.getText().toString());
        // After the click, the same label shows hours instead: two hours is "2:00".
        home.findViewById(R.id.stats_bar).performClick();
        assertEquals("2:00", today.getText().toString());
    }

    /**
     * The intent must name an explicit component, or getComponent() returns null; asSubclass
     * throws ClassCastException if the named class is not an Activity. setup() runs the activity
     * through create, start and resume before background tasks are settled and the screen is
     * captured.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestTasks.settle();
        screenshot(activity);
        return activity;
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in the queue while polling. get then removes it, so the next call
        // to follow sees the activity started after this one.
        waitFor(() -> application.peekNextStartedActivity() != null);
        Intent next = application.getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private static void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view can still measure 0 by 0, and createBitmap rejects a zero size, so each
        // side is clamped to at least 1. An unlaid window becomes a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third capture of a HomeActivity is written as "03-HomeActivity.png".
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
