package app.account;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Reloads the owned purchases from the store and stores each owned subscription for the current
 * user.
 */
public class BillingSyncTask implements Runnable {
    public final BillingManager manager;

    public BillingSyncTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BillingProcessor billingProcessor = manager.billingProcessor;
        billingProcessor.loadOwnedPurchasesFromGoogle();
        for (String sku : billingProcessor.listOwnedSubscriptions()) {
            manager.onProductPurchased(sku, billingProcessor.getSubscriptionTransactionDetails(sku));
        }
    }
}
