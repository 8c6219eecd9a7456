// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing Library;
// the store can't be had here), written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
