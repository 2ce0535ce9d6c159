package app.account;

import android.content.DialogInterface;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Cancel on the "merge not supported" dialog: the sign-in ends without merging.
 */
public class MergeCancelListener implements DialogInterface.OnClickListener {
    public final TaskCompletionSource completionSource;

    public MergeCancelListener(AuthManager authManager, TaskCompletionSource source) {
        this.completionSource = source;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        completionSource.setException(new AccountMergeException());
    }
}
