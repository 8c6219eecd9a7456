// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library; the store can't be
// had here), written from the app's callers: a product as a query answers it, with id and type and
// no price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** The store is out of reach, so no price is known. */
    public String getPrice() {
        return "";
    }
}
