/*
 * Handles a purchases query response. On success, if the list is non-empty and its first purchase
 * has a SKU, that purchase becomes purchaseUsing on both the fragment and its adapter, and the
 * list is redrawn. Later purchases in the list are never read. A failed response does nothing, and
 * an empty list only logs "no in-app".
 */
package com.solladex.notebook.ui.fragments

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson

class InAppQueryListener(private val fragment: VIPFragment) : PurchasesUpdatedListener, PurchasesResponseListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        Log.d("queryPurchasesAsync", "++ " + Gson().toJson(purchases))
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases.isNotEmpty()) {
                // A first purchase without SKUs is skipped, so any earlier purchaseUsing stays in
                // place.
                if (purchases[0].skus.isNotEmpty()) {
                    fragment.purchaseUsing = purchases[0]
                    fragment.infoPremiumAdapter.purchaseUsing = purchases[0]
                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                }
            } else {
                Log.d("check_product_id", "no in-app")
            }
        }
    }
}
