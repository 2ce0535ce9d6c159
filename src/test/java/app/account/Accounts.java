package app.account;

import static app.TestTasks.await;
import static app.TestTasks.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import app.StartedApp;
import app.TestTasks;
import app.data.tracking.AppUtils;
import co.privelio.timetracker.App;
import co.privelio.timetracker.model.Block;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The user as the app resolves it, and the Google account picker's side, which belongs to the host.
 */

public class Accounts {
    /** The user after the app's start-up has loaded it with its data, as the start screen does. */
    public static User user() throws Exception {
        User user = StartedApp.bootstrap();
        TestTasks.settle();
        if (AuthManager.firebaseUser == null) {
            // auth's report of its user, left on the main looper by an earlier test, was dropped
            AuthManager.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        }
        if (AuthManager.firebaseUser == null) {
            // an earlier test signed auth out after the app had loaded its user
            AuthManager.currentUser = null;
            AuthManager.instance.cachedSignInTask = null;
            user = StartedApp.bootstrap();
        }
        // auth's state calls may still be on their way
        waitFor(() -> AuthManager.firebaseUser != null);
        return user;
    }

    /** A new anonymous user, as on a first start: whoever was signed in is signed out first. */
    public static User newUser() throws Exception {
        user();
        forgetGoogleAccount();
        await(AppUtils.call(AuthManager.executor, new LogoutTask(AuthManager.instance)));
        TestTasks.settle();
        return user();
    }

    /** A Google account no one has used yet. */
    public static GoogleSignInAccount google(String name) {
        String id = UUID.randomUUID().toString();
        return GoogleSignInAccount.zaa(id, "token-" + id, name + "@example.com", name, null, null, null,
                4102444800L, id, new HashSet<>());
    }

    /** What the picker hands back after the user chose the account; it keeps it as the last one signed in. */
    public static Intent picked(GoogleSignInAccount account) {
        zbn.zbc(App.context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    public static Intent cancelled() {
        return new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
    }

    /** Forgets the picked account, as a new device would not have it. */
    public static void forgetGoogleAccount() {
        zbn.zbc(App.context).zbd();
    }

    /** A saved manual entry of the current user. */
    public static Block entry() throws Exception {
        Block block = BlockRepository.createBlock("manual");
        block.setProject("Acme");
        BlockRepository.saveBlock(block);
        waitFor(() -> block.getUser_id() != null);
        return block;
    }

    /**
     * Clicks a view and lets the main looper run: ButterKnife takes no click until it has, and
     * Robolectric drops what a test leaves there.
     */
    public static void tap(View view) throws Exception {
        TestTasks.click(view);
    }

    /** Presses a dialog's button; its listener runs once the main looper gets to it. */
    public static void press(Dialog dialog, int button) throws Exception {
        Button view = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button) : ((AlertDialog) dialog).getButton(button);
        tap(view);
    }

    public static List<DocumentSnapshot> docs(String collection, String userId) throws Exception {
        return await(FirebaseFirestore.getInstance().collection(collection).whereEqualTo("user_id", userId).get()).getDocuments();
    }
}
