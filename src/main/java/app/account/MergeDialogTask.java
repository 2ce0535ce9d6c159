/*
 * Shows a dialog about a sign-in conflict and settles the given TaskCompletionSource from the
 * user's choice. The negative button shows progress, signs in with the Google account and passes
 * that sign-in's user or exception to the source. The positive button opens a second dialog; its
 * cancel and email-support buttons hand the source to MergeCancelListener and MergeEmailListener.
 * Because it builds and shows dialogs, run must be called on the main thread.
 */
package app.account;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.util.AppHelpers;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public class MergeDialogTask implements Runnable {
    public final FragmentActivity activity;
    public final GoogleSignInAccount account;
    public final TaskCompletionSource completionSource;
    public final AuthManager manager;

    public MergeDialogTask(AuthManager authManager, FragmentActivity fragmentActivity, GoogleSignInAccount googleSignInAccount, TaskCompletionSource source) {
        this.manager = authManager;
        this.activity = fragmentActivity;
        this.account = googleSignInAccount;
        this.completionSource = source;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.sign_in_issue);
        builder.setMessage(R.string.merge_data_text);
        builder.setNegativeButton(R.string.merge_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AppHelpers.showProgress(activity, activity.getString(R.string.signing_in), activity.getString(R.string.please_wait));
                // The source's outcome comes straight from the signInWithGoogle task, whose
                // listener runs on AuthManager.executor.
                manager.signInWithGoogle(account).addOnCompleteListener(AuthManager.executor, new OnCompleteListener<User>() {
                    @Override
                    public void onComplete(@NonNull Task<User> task) {
                        // The exception is checked first because getResult throws on a failed
                        // task.
                        if (task.getException() != null) {
                            completionSource.setException(task.getException());
                            return;
                        }
                        completionSource.setResult(task.getResult());
                    }
                });
            }
        });
        builder.setPositiveButton(R.string.merge_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Fails fast if manager is null, before the second dialog passes it to both
                // listeners.
                Objects.requireNonNull(manager);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.merge_not_supported_title);
                builder.setMessage(R.string.merge_not_supported_body);
                builder.setNegativeButton(R.string.cancel, new MergeCancelListener(manager, completionSource));
                builder.setPositiveButton(R.string.email_support, new MergeEmailListener(manager, activity, account, completionSource));
                // Back presses and outside touches do not dismiss either dialog, so the source is
                // completed from the button handlers.
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        builder.setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
