package app.account;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.User;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Objects;

/**
 * Shows the merge prompt after a Google sign-in. The outcome of the flow is reported through
 * completionSource, which the handlers shown here settle.
 */
public class MergeDialogTask implements Runnable {
    public final c.l.b.e_2 activity;
    public final GoogleSignInAccount account;
    public final f.c.a.d.p.h_2 completionSource;
    public final AuthManager manager;

    public MergeDialogTask(AuthManager authManager, c.l.b.e_2 fragmentActivity, GoogleSignInAccount googleSignInAccount, f.c.a.d.p.h_2 source) {
        this.manager = authManager;
        this.activity = fragmentActivity;
        this.account = googleSignInAccount;
        this.completionSource = source;
    }

    @Override
    public void run() {
        c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(this.activity);
        builder.e(R.string.sign_in_issue);
        builder.b(R.string.merge_data_text);
        builder.c(R.string.merge_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                c.l.b.e_2 activity = MergeDialogTask.this.activity;
                c.t.a_2.B(activity, activity.getString(R.string.signing_in), MergeDialogTask.this.activity.getString(R.string.please_wait));
                MergeDialogTask dialogTask = MergeDialogTask.this;
                // Choosing not to merge signs in with the same account. The callback passes that
                // task's outcome straight on to completionSource.
                dialogTask.manager.signInWithGoogle(dialogTask.account).c(AuthManager.executor, new f.c.a.d.p.c_2<User>() {
                    @Override
                    public void a(@NonNull f.c.a.d.p.g_2<User> task) {
                        // Returning here means each callback settles completionSource once, either
                        // as a failure or with the result.
                        if (task.l() != null) {
                            f.c.a.d.p.h_2 source = MergeDialogTask.this.completionSource;
                            Exception exception = task.l();
                            source.a.t(exception);
                            return;
                        }
                        f.c.a.d.p.h_2 source = MergeDialogTask.this.completionSource;
                        Object result = task.m();
                        source.a.u(result);
                    }
                });
            }
        });
        // Choosing to merge does not merge here. It opens a second prompt, and both of its buttons
        // get the same completionSource.
        builder.d(R.string.merge_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MergeDialogTask dialogTask = MergeDialogTask.this;
                AuthManager manager = dialogTask.manager;
                c.l.b.e_2 activity = dialogTask.activity;
                GoogleSignInAccount googleSignInAccount = dialogTask.account;
                f.c.a.d.p.h_2 source = dialogTask.completionSource;
                AuthManager authManager = AuthManager.instance;
                // Throws NullPointerException before any dialog is built if the manager is null.
                Objects.requireNonNull(manager);
                c.b.c.h_2.a_2 builder = new c.b.c.h_2.a_2(activity);
                builder.e(R.string.merge_not_supported_title);
                builder.b(R.string.merge_not_supported_body);
                builder.c(R.string.cancel, new MergeCancelListener(manager, source));
                builder.d(R.string.email_support, new MergeEmailListener(manager, activity, googleSignInAccount, source));
                builder.a.k = false;
                Dialog dialog = builder.a();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        builder.a.k = false;
        Dialog dialog = builder.a();
        // Touching outside does not dismiss the dialog, so the user has to pick a button to move
        // the flow on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
