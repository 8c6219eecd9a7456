// Stand-in for com.android.billingclient.api.BillingResult (Play Billing Library;
// the store can't be had here), written from the app's callers.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
