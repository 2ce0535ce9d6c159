/*
 * Continues a Google credential sign-in for the current user and turns its outcome into a User
 * task. On success, it copies the Google name and email onto AuthManager.currentUser and saves it.
 * A collision with an existing account either switches to that account or, when local blocks
 * exist, hands the choice to a merge dialog. Other failures are reported and returned as failed
 * tasks.
 */
package app.account;

import android.util.Log;

import androidx.annotation.NonNull;

import app.data.tracking.AppUtils;
import app.util.AppHelpers;

import co.privelio.timetracker.model.Block;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class GoogleLinkContinuation implements Continuation {
    public final AuthManager authManager;
    public final GoogleSignInAccount account;
    public final FragmentActivity activity;

    public GoogleLinkContinuation(AuthManager authManager, GoogleSignInAccount account, FragmentActivity activity) {
        this.authManager = authManager;
        this.account = account;
        this.activity = activity;
    }

    @Override
    public Object then(@NonNull Task task) {
        Task result;
        if (task.isSuccessful()) {
            Log.d("AuthUtil", "signInWithCredential:success");
            String name = account.getDisplayName();
            String email = account.getEmail();
            // currentUser must already be loaded here; a null display name or email is stored as
            // it is.
            AuthManager.currentUser.setName(name);
            AuthManager.currentUser.setEmail(email);
            authManager.saveUser();
            result = AppUtils.forResult(AuthManager.currentUser);
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                // This is an exact class match, so only FirebaseAuthUserCollisionException itself,
                // not a subclass, reaches the switch-or-merge branch.
                if (exception.getClass().equals(FirebaseAuthUserCollisionException.class)) {
                    if (activity == null) {
                        Log.e("AuthUtil", "tried to show dialog on null context");
                        result = AppUtils.forException(new Exception("tried to merge accounts from a null context"));
                    } else {
                        ArrayList<Block> blocks = BlockRepository.blocks;
                        // A null block list counts as zero blocks and also switches accounts.
                        if ((blocks == null ? 0 : blocks.size()) == 0) {
                            // nothing recorded locally, switch to the existing account
                            result = authManager.signInWithGoogle(account);
                        } else {
                            // The returned task completes only through this source, which is
                            // handed to MergeDialogTask.
                            TaskCompletionSource source = new TaskCompletionSource<>();
                            AppHelpers.dismissProgress();
                            // Posted with runOnUiThread because this continuation is not
                            // guaranteed to run on the main thread, and the dialog needs it.
                            activity.runOnUiThread(new MergeDialogTask(authManager, activity, account, source));
                            result = source.getTask();
                        }
                    }
                } else {
                    Log.w("AuthUtil", "\u2022\u2022\u2022\u2022\u2022 signInWithCredential:failure", task.getException());
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    result = AppUtils.forException(task.getException());
                }
            } else {
                result = AppUtils.forException(new Exception("Auth link failed with unknown error"));
            }
        }
        return result;
    }
}
