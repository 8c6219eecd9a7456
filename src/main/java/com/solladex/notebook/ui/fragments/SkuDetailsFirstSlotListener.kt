/*
 * Puts the first returned SKU detail into slot 0 of the fragment's premium package list and
 * refreshes the adapter. A failed response, a null list or an empty list leaves the slot as it
 * was.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsFirstSlotListener(private val fragment: VIPFragment) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            // Posted to the main looper because the adapter refresh has to run on the UI thread.
            Handler(Looper.getMainLooper()).post {
                if (skuDetails.isNotEmpty()) {
                    fragment.listPackagePremium[0] = skuDetails[0]
                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
