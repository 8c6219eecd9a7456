/*
 * Turns billing purchase updates into a PurchaseHandler run: qualifying lists are logged as JSON
 * and handed, with the "KEY_SHF" preferences, to a coroutine in the fragment's lifecycle scope.
 */
package com.solladex.notebook.ui.fragments

import android.content.Context
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Handles billing results; only a successful result with a purchase list reaches PurchaseHandler.
 */
class PurchaseUpdateListener(private val context: Context, private val fragment: VIPFragment) :
    PurchasesUpdatedListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Other response codes and a null list are dropped with no log; an empty list still
        // passes.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            Log.d("onPurchasesUpdated", Gson().toJson(purchases))
            val sharedPreferences = context.getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
            // The coroutine belongs to the fragment's lifecycle, so destroying the fragment
            // cancels unfinished handling.
            fragment.lifecycleScope.launch {
                PurchaseHandler(purchases, sharedPreferences, fragment).handle()
            }
        }
    }
}
