/*
 * Once the billing connection is set up successfully, starts both purchase queries, subscriptions
 * first and then in-app. Each query gets its own response listener but the same isVip flag,
 * callback and context, so either one can mark the user VIP. A failed setup or a disconnect starts
 * no query and invokes no callback.
 */
package com.solladex.notebook.common

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlin.jvm.internal.Ref

class VipBillingClientStateListener(
    private val billingClient: BillingClient,
    private val isVip: Ref.BooleanRef,
    private val callback: (Boolean) -> Unit,
    private val context: Context
) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            billingClient.queryPurchasesAsync(
                BillingClient.SkuType.SUBS,
                SubsPurchasesResponseListener(isVip, callback, context)
            )
            billingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                InAppPurchasesResponseListener(isVip, callback, context)
            )
        }
    }

}
