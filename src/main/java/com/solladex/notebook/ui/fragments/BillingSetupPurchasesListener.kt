/*
 * Reacts to a billing purchase query by storing the first returned purchase in the fragment and
 * its adapter, then advancing a counter shared through an IntRef. Successful results are handled
 * on the main looper, and once the counter reaches exactly 4 the fragment shows its connected
 * state with the OK action. A failed result resets the counter to 0 and shows the server error
 * state with retry visible, so every callback that adds to this counter must succeed again after
 * any failure.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.solladex.notebook.R
import kotlin.jvm.internal.Ref

class BillingSetupPurchasesListener(
    private val count: Ref.IntRef,
    private val fragment: VIPFragment
) :
    PurchasesResponseListener, PurchasesUpdatedListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Handler(Looper.getMainLooper()).post {
                // Only the first purchase is used, and only when it lists at least one SKU; an
                // empty list is logged but still counts as a success.
                if(purchases.size > 0) {
                    if(purchases[0].skus.size > 0) {
                        fragment.purchaseUsing = purchases[0]
                        fragment.infoPremiumAdapter.purchaseUsing = purchases[0]
                        fragment.infoPremiumAdapter.notifyDataSetChanged()
                    }
                } else {
                    Log.d("check_product_id","no subs")
                }

                count.element += 1
                // The equality test fires once: for counts 1, 2, 3 and 4, only the fourth success
                // updates the views.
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
        else {
            count.element = 0
            fragment.progressBar.visibility = View.GONE
            fragment.imgInternet.setImageResource(R.drawable.ic_internet)
            fragment.context?.let {
                fragment.tvStateInternet.setText(it.getString(R.string.serverConnectionError))
            }
            fragment.layoutInfoInternet.visibility = View.VISIBLE
            fragment.tvRequestInternet.visibility = View.VISIBLE
            fragment.tvRetry.visibility = View.VISIBLE
            fragment.tvOK.visibility = View.GONE
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
    }
}
