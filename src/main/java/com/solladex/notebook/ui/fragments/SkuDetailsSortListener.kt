/*
 * Places SKU details from a billing query into fixed slots of the fragment's premium package list
 * by matching each SKU string, then refreshes the adapter. Like the other listeners, it increments
 * the shared IntRef on the main looper after a successful response. It shows the connected state
 * when the count is exactly 4. On a failed response it resets the count to 0 and shows the
 * connection-failed state with retry.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.solladex.notebook.R
import kotlin.jvm.internal.Ref

class SkuDetailsSortListener(
    private val count: Ref.IntRef,
    private val fragment: VIPFragment
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("onSkuDetailsResponse","ok")
            if (skuDetailsList != null) {
                Handler(Looper.getMainLooper()).post {
                    // Matching is by SKU text, not by list position, so the order of the response
                    // does not matter; a SKU matching none of the three strings is skipped, and a
                    // repeated SKU overwrites its slot with the later entry.
                    for (i in skuDetailsList.indices) {
                        when (skuDetailsList[i].sku) {
                            "sticky_notes_yearly" -> {
                                // Only slots 1 to 3 are written here, never slot 0, and the list
                                // must already hold index 3.
                                fragment.listPackagePremium[1] = skuDetailsList[i]
                            }
                            "sticky_notes_3_months_package" -> {
                                fragment.listPackagePremium[2] = skuDetailsList[i]
                            }
                            "sticky_notes_monthly_package" -> {
                                fragment.listPackagePremium[3] = skuDetailsList[i]
                            }
                        }
                    }

                    count.element += 1
                    // The adapter is refreshed after every successful response, even when no SKU
                    // matched.
                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                    if(count.element == 4) {
                        fragment.progressBar.visibility = View.GONE
                        fragment.imgInternet.setImageResource(R.drawable.ic_checked_internet)
                        fragment.context?.let { fragment.tvStateInternet.setText(it.getString(R.string.internetConected)) }
                        fragment.layoutInfoInternet.visibility = View.VISIBLE
                        fragment.tvRequestInternet.visibility = View.INVISIBLE
                        fragment.tvRetry.visibility = View.GONE
                        fragment.tvOK.visibility = View.VISIBLE
                    }
                }
            }
        }
        else {
            count.element = 0
            fragment.progressBar.visibility = View.GONE
            fragment.imgInternet.setImageResource(R.drawable.ic_internet)
            fragment.context?.let {
                fragment.tvStateInternet.setText(it.getString(R.string.connectionFailed))
            }
            fragment.layoutInfoInternet.visibility = View.VISIBLE
            fragment.tvRequestInternet.visibility = View.VISIBLE
            fragment.tvRetry.visibility = View.VISIBLE
            fragment.tvOK.visibility = View.GONE
        }
    }
}
