// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library; the store can't be had
// here), written from the app's callers. Test code builds purchases for StandInStore with the
// constructor.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    final String type;
    private final ArrayList<String> skus;
    private final int purchaseState;
    private final long purchaseTime;
    private final String purchaseToken;
    boolean acknowledged;

    /** A purchase of {@code sku}, of type BillingClient.SkuType {@code type}, not yet acknowledged. */
    public Purchase(String type, String sku, int purchaseState, long purchaseTime, String purchaseToken) {
        this.type = type;
        this.skus = new ArrayList<>(Collections.singletonList(sku));
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    /** The first product (the older single-product form). */
    public String getSku() {
        return skus.get(0);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
