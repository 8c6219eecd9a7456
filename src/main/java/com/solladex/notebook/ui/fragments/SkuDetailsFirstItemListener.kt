/*
 * Stores the first SKU detail from a billing query in slot 0 of the fragment's premium package
 * list and refreshes the adapter. It uses the same IntRef counting scheme as the other listeners:
 * each successful response posted to the main looper adds one, and a count of exactly 4 switches
 * the views to the connected state. An error resets the count to 0 and shows the connection-failed
 * state with retry.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.solladex.notebook.R
import kotlin.jvm.internal.Ref

class SkuDetailsFirstItemListener(
    private val count: Ref.IntRef,
    private val fragment: VIPFragment
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null list neither posts nor counts, so the counter stays where
            // it was.
            if (skuDetailsList != null) {
                Handler(Looper.getMainLooper()).post {
                    if (skuDetailsList.size > 0) {
                        // Index 0 must already exist in listPackagePremium; only the first element
                        // of the response is kept, and any later ones are dropped.
                        fragment.listPackagePremium[0] = skuDetailsList[0]
                        fragment.infoPremiumAdapter.notifyDataSetChanged()
                    }

                    count.element += 1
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
