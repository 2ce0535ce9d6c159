/*
 * Sign-in takes two calls: startGoogleSignIn opens the Google account picker under RC_SIGN_IN, and
 * the activity passes its onActivityResult data to handleSignInResult. That method returns a Task
 * of the signed-in User. The User comes either from linking the Google credential to the current
 * anonymous Firebase user through GoogleLinkContinuation, or from AuthManager's Google sign-in. A
 * progress dialog is shown while the task runs.
 */
package app.account;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.util.AppHelpers;
import co.privelio.timetracker.R;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Google sign-in: starts the account picker and turns its result into the signed-in user, by
 * linking the anonymous user to the Google account or by signing into that account.
 */
public class GoogleSignInHelper {
    /**
     * The request code that handleSignInResult compares against the code passed on from
     * onActivityResult.
     */
    public static final int RC_SIGN_IN = 3;

    public static void startGoogleSignIn(FragmentActivity activity) {
        // The ID token requested with the web client id is what GoogleAuthProvider needs to build
        // the Firebase credential below.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * A result for another request never completes; a cancelled sign-in gives a cancelled task.
     */
    public static Task<User> handleSignInResult(FragmentActivity activity, int requestCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return new TaskCompletionSource<User>().getTask();
        }
        GoogleSignInAccount account;
        try {
            // getResult throws the ApiException of a failed pick, which is then split into
            // cancelled or failed.
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                return Tasks.forCanceled();
            }
            return Tasks.forException(e);
        }
        // Shown only once an account was picked; the listener below dismisses it on the main
        // thread whether the task succeeds, fails or is cancelled.
        AppHelpers.showProgress(activity, activity.getString(R.string.signing_in), activity.getString(R.string.please_wait));
        Task<User> task;
        // An anonymous user is linked rather than replaced, so the Firebase user keeps its id.
        if (AuthManager.instance.isAnonymous()) {
            task = AuthManager.firebaseUser
                    .linkWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .continueWithTask(AuthManager.executor, new GoogleLinkContinuation(AuthManager.instance, account, activity));
        } else {
            task = AuthManager.instance.signInWithGoogle(account);
        }
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<User>() {
            @Override
            public void onComplete(@NonNull Task<User> done) {
                AppHelpers.dismissProgress();
            }
        });
        return task;
    }
}
