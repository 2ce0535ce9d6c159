/*
 * Dialog button handler that finishes the paywall activity; the dialog and the button argument are
 * not read.
 */
package app;

import android.content.DialogInterface;

import co.privelio.timetracker.PaywallActivity;

public final class PaywallFinishDialogListener implements DialogInterface.OnClickListener {
    public final PaywallActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

    public PaywallFinishDialogListener(PaywallActivity paywallActivity) {
        this.activity = paywallActivity;
    }
}
