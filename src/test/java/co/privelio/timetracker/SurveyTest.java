/*
 * Surveys reach the user through the remote config key "available_surveys": a JSON object that
 * maps each survey's address or id to the number of stored entries it needs. surveys() sets that
 * object as the default value, and the After hook reloads remote config so the change does not
 * carry into later tests. The first test opens Home and checks that it starts SurveyActivity, that
 * the page URL carries the user's id and figures, and that a failed page load closes the screen.
 * The second test covers a signed-out user whose sign-in ends after the screen opens, and a screen
 * recreated after the survey is marked taken. The third test checks how the pending survey is
 * chosen from the map and the "SurveyPrefs" flags.
 */
package co.privelio.timetracker;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static app.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.TestTasks;
import app.account.AuthManager;
import app.account.BlockRepository;
import app.account.LogoutTask;
import app.account.StartUpHelper;
import app.data.tracking.AppUtils;
import co.privelio.timetracker.model.User;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @After
    public void restore() {
        // surveys() changes the defaults of the app-wide FirebaseRemoteConfig instance, so the
        // config is loaded again after each test.
        StartUpHelper.loadRemoteConfig();
    }

    private static void surveys(String json) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("available_surveys", json));
    }

    @Test
    public void aSurveyInRemoteConfigOpensOnHomeWithTheUsersFiguresAndAFailedPageClosesIt() throws Exception {
        User user = newUser();
        entry();
        // The survey needs one entry; the entry stored above meets that count.
        surveys("{\"https://survey.example/a\": 1}");
        // Only Home is set up here, and setting it up is enough to start SurveyActivity.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), opened.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, opened).setup().get();
        WebView page = survey.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The user id comes first in the query and the other figures follow, joined by '&'.
        assertTrue(url, url.startsWith("https://survey.example/a?userid=" + user.getId() + "&"));
        // home_session is counted by the app, and hasSub=false closes the query.
        assertTrue(url, url.contains("home_session=1") && url.endsWith("&hasSub=false"));
        // Once the survey is shown, it is no longer reported as pending.
        assertNull(SurveyActivity.getPendingSurveyId(survey));

        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url);
        // Finishing may happen through posted work, so the test polls instead of checking once.
        waitFor(survey::isFinishing);
    }

    @Test
    public void aSignedOutUserWithoutCountersGetsTheSurveyAndARecreatedSurveyCloses() throws Exception {
        user();
        // Logging out through the AuthManager executor leaves no signed-in user. Clearing the
        // "analytics" prefs below also removes any stored counters.
        await(AppUtils.call(AuthManager.executor, new LogoutTask(AuthManager.instance)));
        TestTasks.settle();
        RuntimeEnvironment.getApplication().getSharedPreferences("analytics", 0).edit().clear().commit();
        // A count of 0 makes the survey due with no entries at all.
        surveys("{\"https://survey.example/b\": 0}");
        // the sign-in that the screen starts ends only after the screen has opened
        CountDownLatch held = TestTasks.hold(AuthManager.executor);
        ActivityController<SurveyActivity> controller;
        try {
            controller = Robolectric.buildActivity(SurveyActivity.class).setup();
        } finally {
            held.countDown();
        }
        // Waiting for the sign-in to finish ensures the page has loaded its URL before it is read.
        await(AuthManager.instance.getUser());
        WebView page = controller.get().findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://survey.example/b?") && url.endsWith("hasSub=false"));

        // a window that the page's script opens has no link address: nothing opens
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // Returning false tells the WebView that no window was created.
        assertFalse(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, null));

        // recreated, as on rotation, once the survey is marked taken
        controller.recreate();
        // The recreated instance sees the survey as taken and finishes itself straight away.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void thePendingSurveyIsOneNotTakenWhoseEntryCountIsReached() throws Exception {
        newUser();
        entry();
        // Thresholds are built from the live entry count, so the test does not depend on how many
        // entries the helpers store.
        int entries = BlockRepository.getBlocksLiveData().getValue().size();
        // "taken" and "due" are reached exactly; "later" needs one entry more than exist, so it is
        // never pending.
        surveys("{\"taken\": " + entries + ", \"later\": " + (entries + 1) + ", \"due\": " + entries + "}");
        RuntimeEnvironment.getApplication().getSharedPreferences("SurveyPrefs", 0).edit().putBoolean("taken", true).commit();
        // "taken" is excluded by its flag and "later" by its count, which leaves "due".
        assertEquals("due", SurveyActivity.getPendingSurveyId(App.context));

        RuntimeEnvironment.getApplication().getSharedPreferences("SurveyPrefs", 0).edit().putBoolean("due", true).commit();
        // With every reached survey marked taken, nothing is pending.
        assertNull(SurveyActivity.getPendingSurveyId(App.context));
        surveys("not json");
        // An unparsable value produces no pending survey rather than an exception.
        assertNull(SurveyActivity.getPendingSurveyId(App.context));
    }
}
