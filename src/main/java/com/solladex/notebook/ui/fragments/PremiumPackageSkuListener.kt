/*
 * Fills three fixed slots of the VIP fragment's premium package list with SKU details from a
 * billing query, matched by product id, then refreshes the premium adapter. The work is posted to
 * the main looper so that the list and adapter are changed on the UI thread.
 */
package com.solladex.notebook.ui.fragments

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class PremiumPackageSkuListener(
    private val fragment: VIPFragment
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        // Code 0 is the billing library's OK value. Any other code, or a null list, leaves the
        // slots as they were.
        if (responseCode == 0 && skuDetails != null) {
            Handler(Looper.getMainLooper()).post {
                for (i in skuDetails.indices) {
                    // Slot 0 takes the yearly id, slot 2 the three-month package and slot 3 the
                    // monthly package. Slot 1 is filled by PremiumSingleSkuListener. Unknown ids
                    // are skipped, and a repeated id overwrites its slot with the later entry.
                    when (skuDetails[i].sku) {
                        "sticky_notes_yearly" -> fragment.listPackagePremium[0] =
                            skuDetails[i]

                        "sticky_notes_monthly_package" -> fragment.listPackagePremium[3] =
                            skuDetails[i]

                        "sticky_notes_3_months_package" -> fragment.listPackagePremium[2] =
                            skuDetails[i]
                    }
                }
                fragment.infoPremiumAdapter.notifyDataSetChanged()
            }
        }
    }
}
