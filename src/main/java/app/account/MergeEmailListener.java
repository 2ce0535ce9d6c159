/*
 * Opens an email chooser with a request to support to merge accounts, then fails the completion
 * source with AccountMergeException. The message body names the current app user id and the Google
 * account's email. The mail is addressed both through the mailto URI and through the EXTRA_EMAIL
 * list. The source fails as soon as the chooser starts, whether or not an email is sent.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import co.privelio.timetracker.R;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.TaskCompletionSource;

public class MergeEmailListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final GoogleSignInAccount account;
    public final TaskCompletionSource completionSource;

    /**
     * The AuthManager argument is not kept.
     */
    public MergeEmailListener(AuthManager authManager, FragmentActivity fragmentActivity, GoogleSignInAccount googleSignInAccount, TaskCompletionSource source) {
        this.activity = fragmentActivity;
        this.account = googleSignInAccount;
        this.completionSource = source;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Context context = this.activity;
        // AuthManager.currentUser must be set by this point; its id names the account in the
        // request text.
        String id = AuthManager.currentUser.getId();
        String email = this.account.getEmail();
        String[] addresses = {"hello@app.example"};
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", addresses[0], null));
        intent.putExtra("android.intent.extra.EMAIL", addresses);
        intent.putExtra("android.intent.extra.SUBJECT", "Tracker merge request");
        intent.putExtra("android.intent.extra.TEXT", "I'm trying to merge account:" + id + "\n into the account associated with this email address:" + email + "\nPlease help.");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
        this.completionSource.setException(new AccountMergeException());
    }
}
