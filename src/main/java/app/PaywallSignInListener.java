package app;

import app.data.format.ToastWrapper;

import co.privelio.timetracker.PaywallActivity;
import co.privelio.timetracker.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public final class PaywallSignInListener implements OnCompleteListener {
    public final PaywallActivity activity;

    @Override
    public final void onComplete(Task pastSignIn) {
        PaywallActivity paywallActivity = this.activity;
        Objects.requireNonNull(paywallActivity);
        // If it was not cancelled, any error is shown and reported, and the purchase-complete
        // dialog shows either way.
        if (pastSignIn.isCanceled()) {
            paywallActivity.showSignInDialog();
        } else {
            // A null exception skips the toast and the report only.
            if (pastSignIn.getException() != null) {
                ToastWrapper.makeText(paywallActivity, paywallActivity.getString(R.string.sign_in_failed, pastSignIn.getException().getLocalizedMessage()), 1).show();
                FirebaseCrashlytics.getInstance().recordException(pastSignIn.getException());
            }
            paywallActivity.showPurchaseCompleteDialog();
        }
    }

    public PaywallSignInListener(PaywallActivity paywallActivity) {
        this.activity = paywallActivity;
    }
}
