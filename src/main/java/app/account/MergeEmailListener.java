package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import co.privelio.timetracker.R;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Opens an email chooser to ask for the merge by hand, then fails completionSource with
 * AccountMergeException. The sign-in ends as not merged.
 */
public class MergeEmailListener implements DialogInterface.OnClickListener {
    public final c.l.b.e_2 activity;
    public final GoogleSignInAccount account;
    public final f.c.a.d.p.h_2 completionSource;

    public MergeEmailListener(AuthManager authManager, c.l.b.e_2 fragmentActivity, GoogleSignInAccount googleSignInAccount, f.c.a.d.p.h_2 source) {
        this.activity = fragmentActivity;
        this.account = googleSignInAccount;
        this.completionSource = source;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.activity;
        // currentUser must be non-null here. Otherwise getId() throws before the email is offered
        // and before completionSource is settled.
        String id = AuthManager.currentUser.getId();
        String email = this.account.g;
        String[] strArr = {"hello@app.example"};
        // SENDTO with a mailto Uri limits the chooser to email apps. The same address also goes in
        // EXTRA_EMAIL.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", strArr[0], (String) null));
        intent.putExtra("android.intent.extra.EMAIL", strArr);
        intent.putExtra("android.intent.extra.SUBJECT", "Tracker merge request");
        intent.putExtra("android.intent.extra.TEXT", f.a.a.a.a_2.f(new StringBuilder().append("I'm trying to merge account:").append(id), "\n into the account associated with this email address:", email, "\nPlease help."));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
        f.c.a.d.p.h_2 source = this.completionSource;
        AccountMergeException accountMergeException = new AccountMergeException();
        // This runs after the chooser is started, so the chooser still opens while the flow is
        // reported as failed.
        source.a.t(accountMergeException);
    }
}
