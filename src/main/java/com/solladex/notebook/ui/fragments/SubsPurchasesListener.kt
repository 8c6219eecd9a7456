/*
 * Receives the result of a query for subscription purchases and, when the query succeeds with at
 * least one purchase, stores the first purchase on the VIP fragment and its premium adapter, then
 * redraws. It follows the same steps as the in-app listener, differing only in its log message.
 */
package com.solladex.notebook.ui.fragments

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson

class SubsPurchasesListener(private val fragment: VIPFragment)
    : PurchasesUpdatedListener, PurchasesResponseListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        Log.d("queryPurchasesAsync", "++ ${Gson().toJson(purchases)}")
        // Only the first purchase counts, and only if it lists at least one SKU. Later entries are
        // ignored.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.size > 0) {
                if (purchases[0].skus.size > 0) {
                    fragment.purchaseUsing = purchases[0]
                    fragment.infoPremiumAdapter.purchaseUsing = purchases[0]
                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                }
            } else {
                Log.d("check_product_id", "no subs")
            }
        }
    }

}
