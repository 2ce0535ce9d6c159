// Stand-in for the Play Store's in-app billing service interface, which no registry serves. No
// Play Store runs here: every call answers that billing is unavailable, so nothing is ever bought.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IInAppBillingService extends IInterface {
    int BILLING_UNAVAILABLE = 3;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Any non-null binder is wrapped in Unavailable and is never called, unlike a
            // generated AIDL Stub, whose proxy sends each method call across the binder to the
            // Play Store service.
            return new Unavailable(binder);
        }
    }

    class Unavailable implements IInAppBillingService {
        private final IBinder binder;

        Unavailable(IBinder binder) {
            this.binder = binder;
        }

        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }

        public IBinder asBinder() { return binder; }

        public int isBillingSupported(int v, String p, String t) { return BILLING_UNAVAILABLE; }

        public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return BILLING_UNAVAILABLE; }

        public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return unavailable(); }

        public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return unavailable(); }

        public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return unavailable(); }

        public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) { return unavailable(); }

        public Bundle getPurchases(int v, String p, String t, String c) { return unavailable(); }

        public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return unavailable(); }

        public int consumePurchase(int v, String p, String t) { return BILLING_UNAVAILABLE; }
    }
}
