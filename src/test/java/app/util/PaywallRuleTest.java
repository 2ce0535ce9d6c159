/*
 * Checks the entry-quota paywall rule in AppHelpers.shouldShowPaywall under Robolectric. The test
 * sets a quota and a hard-or-soft switch as Remote Config defaults and puts a three-entry list
 * into BlockRepository's shared static fields. It then reads which activities were started from
 * the shadow application's queue. A hard paywall returns true and starts PaywallActivity on every
 * call. A soft one returns false and starts it, then stays quiet until the stored last view is
 * more than ten minutes old.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import app.account.BlockRepository;
import app.account.StartUpHelper;
import app.data.format.Prefs;
import co.privelio.timetracker.App;
import co.privelio.timetracker.PaywallActivity;
import co.privelio.timetracker.model.Block;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaywallRuleTest {
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Takes the next started activity off the shadow application's queue, so each call uses up one
     * start; two calls in a row check for two separate starts.
     */
    private boolean paywallOpened() {
        android.content.Intent next = application.getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(PaywallActivity.class.getName());
    }

    private static void config(int quota, boolean hard) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("max_block_quota", quota, "hard_paywall", hard));
    }

    @Test
    public void theQuotaOpensTheHardPaywallEveryTimeAndTheSoftOneOnceInTenMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = Prefs.getInstance(App.context).prefs;
        // Clears is_CORONA_user and last_paywall_view first, so the soft paywall's ten-minute
        // window starts empty.
        prefs.edit().remove("is_CORONA_user").remove("last_paywall_view").commit();
        BlockRepository.blocksLoaded = true;
        BlockRepository.blocksLiveData.setValue(new ArrayList<>(Arrays.asList(new Block(), new Block(), new Block())));
        try {
            config(4, true);
            assertFalse(AppHelpers.shouldShowPaywall(activity));
            assertFalse(paywallOpened());

            // With three entries a quota of 4 left the paywall shut, and a quota of 3 opens it, so
            // the rule fires once the count reaches the quota.
            config(3, true);
            assertTrue(AppHelpers.shouldShowPaywall(activity));
            assertTrue(AppHelpers.shouldShowPaywall(activity));
            assertTrue(paywallOpened() && paywallOpened());

            // the soft paywall shows but lets the user go on
            config(3, false);
            assertFalse(AppHelpers.shouldShowPaywall(activity));
            assertTrue(paywallOpened());
            AppHelpers.shouldShowPaywall(activity);
            assertNull(application.getNextStartedActivity());
            // Moves the last view back 601 seconds, one second past the ten-minute window, so the
            // next call starts the soft paywall again.
            prefs.edit().putLong("last_paywall_view", System.currentTimeMillis() - 601 * 1000).commit();
            AppHelpers.shouldShowPaywall(activity);
            assertTrue(paywallOpened());
        } finally {
            // Points the observed entries back at BlockRepository.blocks and runs the start-up's
            // remote config load again, so later tests do not see this test's list or quota.
            BlockRepository.blocksLiveData.setValue(BlockRepository.blocks);
            StartUpHelper.loadRemoteConfig();
        }
    }
}
