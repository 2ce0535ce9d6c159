/*
 * Drives HomeActivity's two ways of asking for feedback: a card that appears once the user has
 * three entries, and a rating prompt that opens by itself after enough visits. Each home() builds
 * a new activity, which counts as a visit. The rating is set on the latest AlertDialog, its button
 * is pressed, and the test then reads the result: a low rating leads to a text dialog whose answer
 * is stored in the "feedbacks" collection. A high rating starts a store activity and stops further
 * prompts.
 */
package app.account;

import static app.TestTasks.waitFor;
import static app.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import co.privelio.timetracker.HomeActivity;
import co.privelio.timetracker.model.User;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import twostagerate.Utils;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * setup() runs the full create, start and resume path, so each call is one visit.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The prompt's RatingBar is the first child of the latest dialog's view.
     */
    private static void rate(int stars) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setRating(stars);
    }

    @Test
    public void theCardAtThreeEntriesTakesALowRatingWithTextAsAFeedbackDocument() throws Exception {
        // A new user starts with no entries; two entries leave the card hidden, and the third
        // shows it on the next visit.
        User user = newUser();
        entry();
        entry();
        assertEquals(View.GONE, home().feedbackCard.getVisibility());
        entry();
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.feedbackCard.getVisibility());

        // The tap hides the card and opens the rating prompt; a rating of 2 leads to a dialog
        // whose view is the text field.
        tap(home.feedbackCard);
        assertEquals(View.GONE, home.feedbackCard.getVisibility());
        rate(2);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(feedback).getView()).setText("Needs a dark mode");
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        // The document is written in the background, so the query is repeated until it returns
        // something.
        waitFor(() -> !docs("feedbacks", user.getId()).isEmpty());
        DocumentSnapshot stored = docs("feedbacks", user.getId()).get(0);
        // The rating is stored as a double.
        assertEquals(2.0, stored.get("rating"));
        assertEquals("Needs a dark mode", stored.get("feedback"));
        assertEquals(View.GONE, home().feedbackCard.getVisibility());
    }

    @Test
    public void theFifthVisitAsksByItselfAndAHighRatingGoesToTheStoreAndStopsAsking() throws Exception {
        user();
        // With the event count preset to 3, the next visit brings no prompt and the one after that
        // opens it.
        Utils.setIntSystemValue("TWOSTAGEEVENTCOUNT", 3, RuntimeEnvironment.getApplication());
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        home();
        rate(5);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A rating of 5 with the positive button opens the store page of the app's package.
        assertEquals("market://details?id=co.privelio.timetracker",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Resetting forgets the last dialog, so the null at 392 shows that this visit opened no
        // new prompt.
        ShadowAlertDialog.reset();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
