/*
 * Dialog button handler that starts Google sign-in from the paywall activity through
 * GoogleSignInHelper; the dialog and button are not read.
 */
package app;

import android.content.DialogInterface;

import app.account.GoogleSignInHelper;

import co.privelio.timetracker.PaywallActivity;

import java.util.Objects;

public final class PaywallSupportListener implements DialogInterface.OnClickListener {
    public final PaywallActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PaywallActivity paywallActivity = this.activity;
        Objects.requireNonNull(paywallActivity);
        GoogleSignInHelper.startGoogleSignIn(paywallActivity);
    }

    public PaywallSupportListener(PaywallActivity paywallActivity) {
        this.activity = paywallActivity;
    }
}
