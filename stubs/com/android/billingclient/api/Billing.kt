// Stand-in for com.android.billingclient.api.acknowledgePurchase (billing-ktx; the store can't be had
// here), written from the app's callers: the stand-in store marks the purchase acknowledged.
package com.android.billingclient.api

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = acknowledge(params)
