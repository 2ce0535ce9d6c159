/*
 * Dialog button handler that closes the paywall activity, whichever button was pressed.
 */
package app;

import android.content.DialogInterface;

import co.privelio.timetracker.PaywallActivity;

public final class PaywallCancelListener implements DialogInterface.OnClickListener {
    public final PaywallActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

    public PaywallCancelListener(PaywallActivity paywallActivity) {
        this.activity = paywallActivity;
    }
}
