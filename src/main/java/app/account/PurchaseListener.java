package app.account;

import androidx.annotation.Nullable;

/**
 * Told when a purchase started through BillingManager fails.
 */
public interface PurchaseListener {
    void onPurchaseFailed(int resultCode, @Nullable Throwable error);
}
