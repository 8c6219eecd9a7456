/*
 * Handles the result of the subscription purchase query and shares the isVip flag and callback
 * with the in-app listener. On an OK response it grants VIP once, from the first PURCHASED entry,
 * storing that entry's first SKU as the VIP type and its purchase time. If VIP is still unset, it
 * reports non-VIP and clears the stored type.
 */
package com.solladex.notebook.common

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

class SubsPurchasesResponseListener(
    private val isVip: Ref.BooleanRef,
    private val callback: (Boolean) -> Unit,
    private val context: Context
) : PurchasesUpdatedListener, PurchasesResponseListener {

    override fun onPurchasesUpdated(
        p0: BillingResult,
        p1: MutableList<Purchase>?
    ) {
    }

    override fun onQueryPurchasesResponse(
        p0: BillingResult,
        listPurchases: MutableList<Purchase>
    ) {
        Log.d("queryPurchasesAsync", "++ ${Gson().toJson(listPurchases)}")
        if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchased = listPurchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            // The !isVip condition means nothing is stored when VIP is already set, so a permanent
            // type written earlier by the in-app listener is not overwritten.
            if (purchased.size > 0 && purchased[0].skus.isNotEmpty() && !isVip.element) {
                isVip.element = true
                callback.invoke(true)
                // Two separate edit/apply calls each write one key, so the type and the purchase
                // time are committed independently.
                context.getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE).apply {
                    edit().putString("KEY_TYPE_VIP", purchased[0].skus[0]).apply()
                    edit().putLong("KEY_TIME_SUB", purchased[0].purchaseTime).apply()
                }
            }
            if (!isVip.element) {
                callback.invoke(false)
                context.getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
                    .edit()
                    .putString("KEY_TYPE_VIP", "")
                    .apply()
            }
        }
    }

}
