/*
 * Works through a batch of purchases and skips any that are not in the PURCHASED state. Each
 * PURCHASED one that lists a SKU has its first SKU and purchase time saved to preferences, and an
 * analytics event is logged. If it is unacknowledged, it is also set on the fragment and adapter
 * and acknowledged through the fragment's billing client. The success UI runs once, on the main
 * thread, if anything was PURCHASED.
 */
package com.solladex.notebook.ui.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseProcessor(
    private val purchases: List<Purchase>,
    private val sharedPreferences: SharedPreferences,
    private val fragment: VIPFragment
) {

    suspend fun process() {
        var hasPurchased = false
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                hasPurchased = true
                Log.d("onPurchasesUpdated", Gson().toJson(purchase.skus))
                if (purchase.skus.isNotEmpty()) {
                    // Every qualifying purchase overwrites the same two keys, so with two
                    // purchased items the later one's values remain.
                    sharedPreferences.edit().putString("KEY_TYPE_VIP", purchase.skus[0]).apply()
                    sharedPreferences.edit().putLong("KEY_TIME_SUB", purchase.purchaseTime).apply()
                    val params = Bundle().apply {
                        putString("sku", purchase.skus[0])
                    }
                    Firebase.analytics.logEvent("sub_inapp", params)
                }
                if (!purchase.isAcknowledged) {
                    Log.d("onPurchasesUpdated", "!isAcknowledged" + Gson().toJson(purchase.skus))
                    fragment.purchaseUsing = purchase
                    fragment.infoPremiumAdapter.purchaseUsing = purchase
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // The suspending extension makes the loop wait for each acknowledgement before
                    // moving on.
                    fragment.billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                } else {
                    Log.d("onPurchasesUpdated", "isAcknowledged")
                }
            }
        }
        if (hasPurchased) {
            // Adapter and view work belongs on the main thread, while PurchaseHandler runs this
            // method on the IO dispatcher.
            withContext(Dispatchers.Main) {
                VipSuccessUi(fragment).show()
            }
        }
    }
}
