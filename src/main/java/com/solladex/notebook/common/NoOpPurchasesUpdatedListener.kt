/*
 * Satisfies PurchasesUpdatedListener while ignoring every purchase update; the result and list are
 * never read.
 */
package com.solladex.notebook.common

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class NoOpPurchasesUpdatedListener : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
    }
}
