// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library; the store can't
// be had here), written from the app's callers. It answers unpaid: the connection is set up; a
// product query answers the products asked for with their ids and types and no price; a purchase
// query answers the purchases in StandInStore (none, unless test code put some there); a purchase
// flow ends with the StandInStore purchase of that product, else without a purchase. Answers come
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
        main.post(() -> listener.onSkuDetailsResponse(OK, details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = owned(skuType, null);
        main.post(() -> listener.onQueryPurchasesResponse(OK, owned));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(owned(skuType, null));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = owned(params.getSkuDetails().getType(), params.getSkuDetails().getSku());
        main.post(() -> {
            if (bought.isEmpty()) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(OK, bought);
            }
        });
        return OK;
    }

    BillingResult acknowledge(AcknowledgePurchaseParams params) {
        synchronized (StandInStore.purchases) {
            for (Purchase p : StandInStore.purchases) {
                if (p.getPurchaseToken().equals(params.getPurchaseToken())) p.acknowledged = true;
            }
        }
        return OK;
    }

    /** The store's purchases of that type (and product, when one is given). */
    private static List<Purchase> owned(String skuType, String sku) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (StandInStore.purchases) {
            for (Purchase p : StandInStore.purchases) {
                if (p.type.equals(skuType) && (sku == null || p.getSkus().contains(sku))) owned.add(p);
            }
        }
        return owned;
    }
}
