/*
 * Fills slots 1 to 3 of the fragment's premium package list by matching each returned SKU id, then
 * refreshes the adapter on the main thread. Slot 0 is left to SkuDetailsFirstSlotListener.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsSlotListener(private val fragment: VIPFragment) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            Handler(Looper.getMainLooper()).post {
                for (i in skuDetails.indices) {
                    // Response order does not matter: yearly goes to 1, three-month to 2 and
                    // monthly to 3, and other SKUs are ignored. A repeated id keeps the later
                    // entry.
                    when (skuDetails[i].sku) {
                        "sticky_notes_yearly" -> fragment.listPackagePremium[1] = skuDetails[i]
                        "sticky_notes_monthly_package" -> fragment.listPackagePremium[3] = skuDetails[i]
                        "sticky_notes_3_months_package" -> fragment.listPackagePremium[2] = skuDetails[i]
                    }
                }
                fragment.infoPremiumAdapter.notifyDataSetChanged()
            }
        }
    }
}
