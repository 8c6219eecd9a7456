/*
 * Connects the outcome of billing setup to the VIP screen. When setup succeeds, it starts four
 * asynchronous Play Billing queries: subscription product details, one-time product details, owned
 * subscriptions and owned one-time purchases. When setup fails, it shows the connection-error
 * state with a retry option. Every query listener receives the same fragment and the same
 * Ref.IntRef counter. The one-time purchases listener written inline here raises that counter, and
 * it switches the screen to its connected state when the counter reaches 4.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.solladex.notebook.R
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * The counter is held by reference so this listener and the query listeners it creates all read
 * and change one shared value across their separate callbacks.
 */
class BillingSetupListener(private val fragment: VIPFragment, private  val count: Ref.IntRef) : BillingClientStateListener{
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val skuListSubs = ArrayList<String>()
            skuListSubs.add("sticky_notes_monthly_package")
            skuListSubs.add("sticky_notes_3_months_package")
            skuListSubs.add("sticky_notes_yearly")
            val params = SkuDetailsParams.newBuilder()

            // The three subscription IDs go into one SUBS query and the single lifetime product
            // into a separate INAPP query, because each SkuDetailsParams carries one product type.
            params.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS)
            val paramsInApp = SkuDetailsParams.newBuilder()
            val skuList = ArrayList<String>()
            skuList.add("sticky_notes_permanent")
            paramsInApp.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            // The four queries start together without waiting for each other, so their answers can
            // arrive in any order; the shared counter, not call order, decides when loading is
            // over.
            fragment.billingClient.querySkuDetailsAsync(params.build(), SkuDetailsSortListener(count, fragment))

            // Query for InApp products:
            fragment.billingClient.querySkuDetailsAsync(paramsInApp.build(), SkuDetailsFirstItemListener(count, fragment))
            // Query for SUBS purchases on user device
            fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, BillingSetupPurchasesListener(count, fragment))

            // Query for INAPP purchases on user device
            fragment.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, object : PurchasesUpdatedListener,
                PurchasesResponseListener {
                override fun onQueryPurchasesResponse(
                    billingResult: BillingResult,
                    list: MutableList<Purchase>
                ) {
                    Log.d("queryPurchasesAsync", "++ " + Gson().toJson(list))
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Billing callbacks may arrive off the main thread, so the purchase and
                        // view updates are posted to the main looper before the adapter or views
                        // are touched.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            if (list.size > 0) {
                                // Only the first returned purchase is used, and only if it lists
                                // at least one product; otherwise the fragment keeps whatever
                                // purchase it already had.
                                if (list[0].skus.size > 0) {
                                    fragment.purchaseUsing = list[0]
                                    fragment.infoPremiumAdapter.purchaseUsing = list[0]
                                    fragment.infoPremiumAdapter.notifyDataSetChanged()
                                }
                            } else {
                                Log.d("check_product_id", "no in-app")
                            }

                            // All four billing queries have answered
                            count.element += 1
                            // The success state appears only on the increment that makes the
                            // counter exactly 4: at 3 this call makes it 4 and the screen
                            // switches, while at 1 it becomes 2 and nothing visible changes.
                            if(count.element == 4) {
                                fragment.progressBar.visibility = View.GONE
                                fragment.imgInternet.setImageResource(R.drawable.ic_checked_internet)
                                fragment.context?.let {
                                    fragment.tvStateInternet.text = it.getString(R.string.internetConected)
                                }
                                fragment.layoutInfoInternet.visibility = View.VISIBLE
                                fragment.tvRequestInternet.visibility = View.INVISIBLE
                                fragment.tvRetry.visibility = View.GONE
                                fragment.tvOK.visibility = View.VISIBLE
                            }
                        }

                    } else {
                        // Resetting to 0 lets a later retry count the answers again from scratch
                        // instead of from a partial total.
                        count.element = 0
                        fragment.progressBar.visibility = View.GONE
                        fragment.imgInternet.setImageResource(R.drawable.ic_internet)
                        fragment.context?.let {
                            fragment.tvStateInternet.text = it.getString(R.string.serverConnectionError)
                        }
                        fragment.layoutInfoInternet.visibility = View.VISIBLE
                        fragment.tvRequestInternet.visibility = View.VISIBLE
                        fragment.tvRetry.visibility = View.VISIBLE
                        fragment.tvOK.visibility = View.GONE
                    }
                }

                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    purchases: List<Purchase>?
                ) {
                }
            }
            )

        } else {
            // When setup itself fails no queries are made, so the counter is cleared and the same
            // error state as a failed purchase query is shown, with Retry visible and OK hidden.
            count.element = 0
            fragment.progressBar.visibility = View.GONE
            fragment.imgInternet.setImageResource(R.drawable.ic_internet)
            fragment.context?.let {
                fragment.tvStateInternet.text = it.getString(R.string.serverConnectionError)
            }
            fragment.layoutInfoInternet.visibility = View.VISIBLE
            fragment.tvRequestInternet.visibility = View.VISIBLE
            fragment.tvRetry.visibility = View.VISIBLE
            fragment.tvOK.visibility = View.GONE
        }
    }

    override fun onBillingServiceDisconnected() {
    }

}
