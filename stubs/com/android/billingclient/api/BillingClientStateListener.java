// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play Billing Library;
// the store can't be had here), written from the app's callers.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
