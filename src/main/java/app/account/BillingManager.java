package app.account;

import android.content.Context;

import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's subscriptions through the anjlab BillingProcessor. A completed purchase is stored as a
 * subscription document of the current user; a failed one goes to purchaseListener.
 */
public class BillingManager implements BillingProcessor.IBillingHandler {
    public static final List<String> SKUS = Arrays.asList("privelio.android.monthly.3", "privelio.android.annual.30");
    public static BillingManager instance;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BillingProcessor billingProcessor;
    public Map<String, SkuDetails> skuDetails = new HashMap<>();
    public PurchaseListener purchaseListener;
    public String pendingSku;

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    public BillingManager(Context context) {
        // The Play licence key is not among the app's files; without the Play Store nothing is
        // bought either way.
        billingProcessor = new BillingProcessor(context, null, this);
    }

    public boolean isBillingReady(Context context) {
        return BillingProcessor.isIabServiceAvailable(context) && billingProcessor.isInitialized();
    }

    /**
     * Whether the subscription belongs to a signed-in Google account rather than an anonymous user.
     */
    public boolean isSubscriptionLinked(Context context) {
        return AuthManager.instance.isSignedIn() && !AuthManager.instance.isAnonymous();
    }

    /**
     * Loads the prices of the subscriptions for the paywall.
     */
    public void prepareSkus(Context context) {
        List<SkuDetails> details = billingProcessor.getSubscriptionListingDetails(new ArrayList<>(SKUS));
        if (details != null) {
            for (SkuDetails detail : details) {
                skuDetails.put(detail.productId, detail);
            }
        }
    }

    public boolean hasActiveSubscription() {
        for (String sku : SKUS) {
            if (billingProcessor.isSubscribed(sku)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProductPurchased(String productId, @Nullable TransactionDetails details) {
        if (details == null) {
            return;
        }
        AuthManager.instance.getUser().addOnSuccessListener(new SubscriptionSaver(
                details.purchaseInfo.purchaseData.orderId, productId,
                details.purchaseInfo.purchaseData.purchaseTime,
                details.purchaseInfo.purchaseData.purchaseToken));
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFailed(errorCode, error);
        }
    }

    @Override
    public void onBillingInitialized() {
        prepareSkus(null);
    }
}
