/*
 * Checks Google sign-in from the session screen, driven by fake account-picker results. Helpers
 * build the session activity, tap its action button and feed the picker result back. Other helpers
 * then wait either for the screen to finish and start home, or for the next alert dialog. The
 * tests cover four cases: linking an anonymous user while keeping its entries, a cancelled
 * sign-in, switching to an account that already owns a user and then to another account, and the
 * merge prompt when local entries collide with an existing account. After each test the fake
 * Google account is forgotten, so tests do not share it.
 */
package co.privelio.timetracker;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;
import static app.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.TestTasks;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.account.AuthManager;
import app.account.BlockRepository;
import app.account.DatabaseUtil;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void forgetAccount() {
        forgetGoogleAccount();
    }

    /** Taps "sign in" on the sign-in screen and hands it what the account picker returns. */
    private SessionActivity signIn(Intent pickerResult) throws Exception {
        // Each call builds a new activity, so every sign-in attempt within a test starts from a
        // fresh session screen.
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        tap(session.findViewById(R.id.actionButton));
        ShadowActivity.IntentForResult picker = shadowOf(session).getNextStartedActivityForResult();
        // The picker must be started with request code 3. PaywallTest feeds its cancelled result
        // under the same code.
        assertEquals(3, picker.requestCode);
        // receiveResult matches the picker intent to its request code and delivers the result to
        // the activity's onActivityResult as if the picker had returned.
        shadowOf(session).receiveResult(picker.intent, Activity.RESULT_OK, pickerResult);
        return session;
    }

    private void awaitHome(SessionActivity session) throws Exception {
        // Sign-in completes asynchronously, and the screen finishing marks its end. After that,
        // home must be the next started activity.
        waitFor(session::isFinishing);
        assertEquals(HomeActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog dialogAfter(Dialog previous) throws Exception {
        // Waits for a dialog that is new by identity and is also an AlertDialog, so the previous
        // dialog, still reported as latest, is not taken for the next one. Passing null accepts
        // the first alert that appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog chooseMerge(Dialog previous) throws Exception {
        AlertDialog merge = dialogAfter(previous);
        // The positive button chooses merging, which is answered by a further dialog. That dialog
        // is what gets returned.
        press(merge, DialogInterface.BUTTON_POSITIVE);
        return dialogAfter(merge);
    }

    private static ArrayList<String> blockIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Reads the repository's current list, so the ids reflect whichever user's blocks are
        // loaded at the moment of the call.
        for (Block block : BlockRepository.blocks) {
            ids.add(block.getId());
        }
        return ids;
    }

    @Test
    public void homesSignInCardLinksTheAnonymousUserToGoogleAndKeepsItsEntries() throws Exception {
        User user = newUser();
        Block entry = entry();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // While the user is anonymous, home shows the sign-in card.
        assertEquals(View.VISIBLE, home.signInCard.getVisibility());
        tap(home.signInCard);
        assertEquals(SessionActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());

        GoogleSignInAccount account = google("Ada");
        awaitHome(signIn(picked(account)));
        assertFalse(AuthManager.instance.isAnonymous());
        // Linking keeps the same user id, so the anonymous user's data stays attached to that id.
        assertEquals(user.getId(), AuthManager.instance.getUserId());
        // The stored user document must now carry the Google account's name and email.
        User stored = await(DatabaseUtil.instance.fetchDocument(DatabaseUtil.Collection.USER, user.getId())).toObject(User.class);
        assertEquals("Ada", stored.getName());
        assertEquals("Ada@example.com", stored.getEmail());
        // A fresh home is built so that its card visibility reflects the signed-in state.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.signInCard.getVisibility());
        assertTrue(blockIds().contains(entry.getId()));
    }

    @Test
    public void aCancelledSignInChangesNothing() throws Exception {
        User user = newUser();
        signIn(cancelled());
        TestTasks.settle();
        assertEquals(user.getId(), AuthManager.instance.getUserId());
        assertTrue(AuthManager.instance.isAnonymous());
    }

    @Test
    public void anAccountThatHasAUserIsSwitchedToAndAnotherAccountAfterIt() throws Exception {
        // a user who linked an account, then signed out and started anonymous again
        User owner = newUser();
        Block ownersEntry = entry();
        GoogleSignInAccount account = google("Bea");
        // Links the account to the first user through Firebase and waits for completion. This way
        // the account already owns a user before newUser replaces the session with a new anonymous
        // one.
        waitFor(AuthManager.firebaseUser.linkWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))::isComplete);
        User anonymous = newUser();
        // Guards the premise: if the two users were the same, a switch could not be observed.
        assertNotEquals(owner.getId(), anonymous.getId());

        // This anonymous user has no local entries, so signing in with the linked account reaches
        // home with no prompt and switches to the owner.
        awaitHome(signIn(picked(account)));
        assertEquals(owner.getId(), AuthManager.instance.getUserId());
        // The owner's entries load asynchronously after the switch, so the test polls for them.
        waitFor(() -> blockIds().contains(ownersEntry.getId()));

        // signed in, the user picks another account
        awaitHome(signIn(picked(google("Cid"))));
        // Picking a different account while signed in moves to another, non-anonymous user. The
        // owner's entries are then no longer in the repository.
        assertNotEquals(owner.getId(), AuthManager.instance.getUserId());
        assertFalse(AuthManager.instance.isAnonymous());
        assertFalse(blockIds().contains(ownersEntry.getId()));
    }

    @Test
    public void aCollisionWithLocalEntriesAsksBeforeDroppingThem() throws Exception {
        User owner = newUser();
        GoogleSignInAccount account = google("Dee");
        waitFor(AuthManager.firebaseUser.linkWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))::isComplete);
        User anonymous = newUser();
        // This local entry makes signing in with the already linked account a collision that asks
        // first.
        entry();

        // merging is not supported: cancelling, or asking support for it, leaves the user as they were
        SessionActivity session = signIn(picked(account));
        // null accepts the first alert after sign-in, which is the merge question.
        AlertDialog notSupported = chooseMerge(null);
        press(notSupported, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the not-supported dialog shows the load error message as a toast, which
        // arrives asynchronously.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(session.getString(R.string.load_error_message), ShadowToast.getTextOfLatestToast());
        signIn(picked(account));
        AlertDialog notSupportedAgain = chooseMerge(notSupported);
        press(notSupportedAgain, DialogInterface.BUTTON_POSITIVE);
        // The support mail is wrapped in EXTRA_INTENT, and its body must name both the anonymous
        // user id and the account email. The message argument prints the body if the check fails.
        String mail = application.getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail, mail.contains(anonymous.getId()) && mail.contains(account.getEmail()));
        // Neither cancelling nor asking support changed the signed-in user.
        assertEquals(anonymous.getId(), AuthManager.instance.getUserId());

        // not merging signs into the account
        session = signIn(picked(account));
        // The negative button on the merge question declines merging. The session then finishes
        // and the owner's user becomes current.
        press(dialogAfter(notSupportedAgain), DialogInterface.BUTTON_NEGATIVE);
        awaitHome(session);
        assertEquals(owner.getId(), AuthManager.instance.getUserId());
    }
}
