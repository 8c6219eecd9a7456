/*
 * Records and confirms completed Play purchases for the VIP screen, then unlocks VIP in the app.
 * Storage, analytics and acknowledgement run on the IO dispatcher, one purchase after another.
 * Only after that loop, and only if some purchase is in the PURCHASED state, does it switch to the
 * main thread to refresh the adapter, set MainActivity.isVip, show a toast and the VIP layout, and
 * pop the back stack.
 */
package com.solladex.notebook.ui.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import com.solladex.notebook.R
import com.solladex.notebook.ui.MainActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VIPFragment.handlePurchases(
    purchase: MutableList<Purchase>,
    sharedPreferences: SharedPreferences
) {
    withContext(Dispatchers.IO) {

        purchase.forEach { it ->
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                Log.d("onPurchasesUpdated", Gson().toJson(it.skus))
                if(it.skus.size > 0) {
                    // Each purchased item overwrites the same two keys, so the last purchased
                    // entry wins: with a monthly and then a yearly purchase, KEY_TYPE_VIP ends up
                    // holding the yearly product's first ID.
                    sharedPreferences.edit()
                        .putString("KEY_TYPE_VIP", it.skus[0]).apply()
                    sharedPreferences.edit()
                        .putLong("KEY_TIME_SUB", it.purchaseTime).apply()
                    val bundle = Bundle()
                    bundle.putString("sku", it.skus[0])
                    Firebase.analytics.logEvent("sub_inapp", bundle)
                }

                if (!it.isAcknowledged) {
                    Log.d("onPurchasesUpdated", "!isAcknowledged" + Gson().toJson(it.skus))
                    purchaseUsing = it
                    infoPremiumAdapter.purchaseUsing = it
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(it.purchaseToken)
                            .build()

                    // This suspending extension waits for the billing answer, so purchases are
                    // acknowledged one at a time; Play refunds purchases left unacknowledged for
                    // three days.
                    val ackPurchaseResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                } else {
                    Log.d("onPurchasesUpdated", "isAcknowledged")
                }
            }
        }

            // Purchases in any other state, such as pending, do not count here, so a list with
            // only pending items neither sets isVip nor closes the screen.
            if (purchase.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                withContext(Dispatchers.Main) {
                    infoPremiumAdapter.notifyDataSetChanged()
                    MainActivity.isVip = true
                    // If the fragment is no longer attached, activity is null and the toast and
                    // navigation are skipped, although isVip has already been set.
                    activity?.let { activity ->
                        Toast.makeText(
                            activity.applicationContext,
                            getString(R.string.resultVip),
                            Toast.LENGTH_LONG
                        ).show()
                        activity.findViewById<RelativeLayout>(R.id.layout_vip).visibility =
                            View.VISIBLE
                        activity.supportFragmentManager.popBackStack()
                    }
                }
            }
        
    }
}
