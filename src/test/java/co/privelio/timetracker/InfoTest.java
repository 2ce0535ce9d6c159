/*
 * Checks the info screen under Robolectric. It first reads the version label, then taps each link
 * button and checks the view intent that the tap starts. Last, it taps the mail button and checks
 * the mail intent carried inside the started intent.
 */
package co.privelio.timetracker;

import static app.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.privelio.timetracker.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Test
    public void aboutShowsTheVersionAndItsButtonsOpenTheSiteTheStoreAndASupportMailWithTheUserId() throws Exception {
        // The returned user is kept so that the mail body can later be checked for its id.
        User user = user();
        // The shadow application records activity starts, so each tap can be checked with
        // getNextStartedActivity and no real screen is launched.
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Version 1.2.71", info.versionText.getText().toString());

        // The two arrays run in parallel: the button at index i must open the page at the same
        // index. A new button needs its page added at the same position.
        int[] buttons = {R.id.siteButton, R.id.faqButton, R.id.privacyButton, R.id.termsButton, R.id.rateButton};
        String[] pages = {"https://hours-app.example", "https://hours-app.example/faq", "https://hours-app.example/privacy-policy",
                "https://hours-app.example/terms-of-use", "market://details?id=co.privelio.timetracker"};
        for (int i = 0; i < buttons.length; i++) {
            tap(info.findViewById(buttons[i]));
            Intent opened = application.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }

        tap(info.findViewById(R.id.emailButton));
        // The mail button starts an intent that carries the mail intent as EXTRA_INTENT, so the
        // test unwraps it before reading the recipient and the body.
        Intent mail = application.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@hours-app.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(user.getId()));
    }
}
