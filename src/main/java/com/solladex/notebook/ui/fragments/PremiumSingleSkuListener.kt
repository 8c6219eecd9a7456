/*
 * Puts the first SKU details entry from a billing query into slot 1 of the VIP fragment's premium
 * package list and refreshes the adapter, on the main thread.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class PremiumSingleSkuListener(private val fragment: VIPFragment) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetails: MutableList<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == 0 && skuDetails != null) {
            Handler(Looper.getMainLooper()).post {
                // An empty result changes nothing. When several entries come back, only the first
                // is used.
                if (skuDetails.size > 0) {
                    fragment.listPackagePremium[1] =
                        skuDetails[0]
                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
