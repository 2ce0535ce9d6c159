package app;

import app.data.format.ToastWrapper;

import co.privelio.timetracker.PaywallActivity;
import co.privelio.timetracker.R;

import java.util.Objects;

public final class PaywallSignInListener implements f.c.a.d.p.c_2 {
    public final PaywallActivity activity;

    @Override
    public final void a(f.c.a.d.p.g_2 pastSignIn) {
        PaywallActivity paywallActivity = this.activity;
        Objects.requireNonNull(paywallActivity);
        // If o() is false, any l() error is shown and reported, and the purchase-complete dialog
        // shows either way.
        if (pastSignIn.o()) {
            paywallActivity.showSignInDialog();
        } else {
            // A null l() skips the toast and the report only.
            if (pastSignIn.l() != null) {
                ToastWrapper.makeText(paywallActivity, paywallActivity.getString(R.string.sign_in_failed, pastSignIn.l().getLocalizedMessage()), 1).show();
                f.c.c.o.e_2.a().b(pastSignIn.l());
            }
            paywallActivity.showPurchaseCompleteDialog();
        }
    }

    public PaywallSignInListener(PaywallActivity paywallActivity) {
        this.activity = paywallActivity;
    }
}
