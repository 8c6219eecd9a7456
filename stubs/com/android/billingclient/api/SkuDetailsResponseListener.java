// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing Library;
// the store can't be had here), written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
