/*
 * Checks the paywall under Robolectric. Before each test, a user with one entry is created, the
 * free-access flag is cleared, and the remote-config defaults are set so the block quota equals
 * the number of blocks already loaded, with a hard paywall. The tests cover four things: the timer
 * card opening the paywall instead of starting the timer, the paywall with no store or with a
 * store whose billing refuses, the free-access button, and a cancelled sign-in. After each test
 * the flag is cleared again and remote config is reloaded, so later tests do not inherit the
 * quota.
 */
package co.privelio.timetracker;

import static app.TestTasks.waitFor;
import static app.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.TestTasks;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.AuthManager;
import app.account.BillingManager;
import app.account.BlockRepository;
import app.account.StartUpHelper;
import app.data.format.Prefs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * This one recorder of activity starts is shared by all helpers. home() clears it so that
     * assertions see only the starts caused by the test's own taps.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void quotaReached() throws Exception {
        // The user and the entry come first, so the blocks live data already holds the entry when
        // its size is read for the quota below.
        user();
        entry();
        // Removes the flag so that free access granted in another test does not carry over.
        // commit() writes synchronously, so the flag is gone before any activity reads it.
        Prefs.getInstance(App.context).prefs.edit().remove("is_CORONA_user").commit();
        // Sets the quota equal to the current block count. For example, one entry gives
        // max_block_quota 1, so the user is already at the limit when a test tries to punch in.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("max_block_quota", BlockRepository.getBlocksLiveData().getValue().size(),
                "hard_paywall", true, "paywall_type", 1));
    }

    @After
    public void restore() {
        Prefs.getInstance(App.context).prefs.edit().remove("is_CORONA_user").commit();
        // Reloads remote config through the start-up helper, so the defaults set for this class do
        // not stay in force for other tests.
        StartUpHelper.loadRemoteConfig();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starts made while home sets itself up are cleared, which leaves the queue empty for the
        // test's own taps.
        application.clearNextStartedActivities();
        return home;
    }

    private static String message(AlertDialog dialog) {
        // Reads the message through the platform message view, because the appcompat AlertDialog
        // offers no getter for its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void punchingInPastTheQuotaOpensThePaywallInsteadOfTheTimer() throws Exception {
        HomeActivity home = home();
        tap(home.timerCard);
        assertEquals(PaywallActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // -1 is the default passed in, so getting it back means that no timer start time was
        // stored.
        assertEquals(-1, home.prefs.getLong("timer_start_key", -1));
    }

    @Test
    public void withoutAPlayStoreThePaywallSaysSoAndCloses() throws Exception {
        // Unlike the next test, no store billing service is registered here, and the paywall shows
        // the billing error dialog as soon as it is set up.
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(paywall.getString(R.string.billing_error_body), message(error));
        press(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void aPurchaseThatTheStoreRefusesFailsAndBuysNothing() throws Exception {
        // a Play Store is there, but its billing answers unavailable
        application.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        // BillingManager is cached in a static field. It is cleared here so getInstance builds a
        // new instance against the binder registered above, and cleared again in finally so later
        // tests do not reuse this one.
        BillingManager.instance = null;
        try {
            BillingManager billing = BillingManager.getInstance(App.context);
            // Billing starts up asynchronously. Waiting on isInitialized keeps the purchase tap
            // from running before the processor is ready.
            waitFor(billing.billingProcessor::isInitialized);
            PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).setup().get();
            tap(paywall.findViewById(R.id.purchase_button_annual));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(paywall.getString(R.string.purchase_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // The error body must be the error_code string formatted with 101.
            assertEquals(paywall.getString(R.string.error_code, 101), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(billing.hasActiveSubscription());
            // Besides the local check, no subscription document may have been written for the
            // current user.
            assertTrue(docs("subscription", AuthManager.instance.getUserId()).isEmpty());
        } finally {
            BillingManager.instance = null;
        }
    }

    @Test
    public void theFreeAccessButtonThanksTheUserWhoCanThenPunchIn() throws Exception {
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        tap(paywall.findViewById(R.id.corona_button));
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(paywall.getString(R.string.enjoy), message(thanks));
        press(thanks, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(paywall.isFinishing());

        // A new home is built after the paywall closes, so it reads the state that the free-access
        // button left behind.
        HomeActivity home = home();
        tap(home.timerCard);
        // Null means the timer card started no activity, so the paywall did not open. The stored
        // start time below shows that the timer ran.
        assertNull(application.getNextStartedActivity());
        assertNotEquals(-1, home.prefs.getLong("timer_start_key", -1));
    }

    @Test
    public void aCancelledSignInFromThePaywallAsksAgain() throws Exception {
        String userId = AuthManager.instance.getUserId();
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        // Request code 3 matches the sign-in picker code that SessionTest checks. The cancelled
        // result is fed in directly instead of coming from a real picker.
        paywall.onActivityResult(3, Activity.RESULT_CANCELED, cancelled());
        // Lets the asynchronous handling of the result finish before the dialog is looked up.
        TestTasks.settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(paywall.getString(R.string.sign_in_to_complete_purchase), message(ask));
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        // Pressing the negative button launches sign-in for result again, with the same request
        // code 3.
        assertEquals(3, shadowOf(paywall).getNextStartedActivityForResult().requestCode);
        // The user id is unchanged, so the cancel neither signed the user out nor replaced them.
        assertEquals(userId, AuthManager.instance.getUserId());
    }
}
