/*
 * Moves purchase processing onto the IO dispatcher. handle suspends until
 * PurchaseProcessor.process finishes there, including its switch back to the main thread for the
 * success UI.
 */
package com.solladex.notebook.ui.fragments

import android.content.SharedPreferences
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseHandler(
    private val purchases: List<Purchase>,
    private val sharedPreferences: SharedPreferences,
    private val fragment: VIPFragment
) {

    suspend fun handle() {
        withContext(Dispatchers.IO) {
            PurchaseProcessor(purchases, sharedPreferences, fragment).process()
        }
    }
}
