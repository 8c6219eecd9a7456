/*
 * Tests Common.checkPurchased against SharedPreferences and StandInStore.purchases. store writes a
 * VIP type and a start time some days back. reports collects every callback after running the main
 * looper, so the first value comes from the stored state and later ones from the store. The @After
 * hook empties the purchase list between tests.
 */
package com.solladex.notebook.common

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The VIP state checkPurchased reports: first from the stored type and its expiry, then from the store. */
@RunWith(RobolectricTestRunner::class)
class VipStateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences(Common.KEY_SHF, Context.MODE_PRIVATE)
    /**
     * Because day is a Long, daysAgo * day is computed as a Long: 5000 days is 432,000,000,000 ms,
     * which would overflow an Int.
     */
    private val day = 86_400_000L

    @After
    fun emptyStore() = StandInStore.purchases.clear()

    private fun store(type: String, daysAgo: Int) {
        // commit writes synchronously, so checkPurchased reads the new values.
        prefs.edit().putString(Common.KEY_TYPE_VIP, type)
            .putLong(Common.KEY_TIME_SUB, System.currentTimeMillis() - daysAgo * day).commit()
    }

    /** Every value checkPurchased reports, once the store's answers have come. */
    private fun reports(): List<Boolean> {
        val reports = mutableListOf<Boolean>()
        Common.checkPurchased(context) { reports.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return reports
    }

    private fun storedThenReported(type: String, daysAgo: Int): Boolean {
        store(type, daysAgo)
        return reports().first()
    }

    @Test
    fun storedVipLastsItsPeriod() {
        // Each period is tested once inside and once past its length: monthly 25 and 32 days,
        // three months 85 and 95, yearly 360 and 370. Lifetime holds at 5000 days, and an empty
        // type is not VIP.
        assertEquals(true, storedThenReported(Common.VIP_MONTHLY, 25))
        assertEquals(false, storedThenReported(Common.VIP_MONTHLY, 32))
        assertEquals(true, storedThenReported(Common.VIP_3_MONTHS, 85))
        assertEquals(false, storedThenReported(Common.VIP_3_MONTHS, 95))
        assertEquals(true, storedThenReported(Common.VIP_YEARLY, 360))
        assertEquals(false, storedThenReported(Common.VIP_YEARLY, 370))
        assertEquals(true, storedThenReported(Common.VIP_IN_APP, 5000))
        assertEquals(false, storedThenReported("", 0))
    }

    @Test
    fun unpaidStoreEndsVipAndClearsTheStoredType() {
        store(Common.VIP_IN_APP, 1)
        // With no purchases in the store, the last report is false and the stored type is reset to
        // an empty string.
        assertEquals(false, reports().last())
        assertEquals("", prefs.getString(Common.KEY_TYPE_VIP, null))
    }

    @Test
    fun paidSubscriptionMakesVipAndIsStored() {
        store("", 0)
        StandInStore.purchases.add(Purchase(BillingClient.SkuType.SUBS, Common.VIP_YEARLY, Purchase.PurchaseState.PURCHASED, 1_700_000_000_000L, "t1"))
        // The empty stored type reports false first, then the store's purchase reports true and
        // replaces the stored type and time.
        assertEquals(listOf(false, true), reports())
        assertEquals(Common.VIP_YEARLY, prefs.getString(Common.KEY_TYPE_VIP, null))
        assertEquals(1_700_000_000_000L, prefs.getLong(Common.KEY_TIME_SUB, 0))
    }

    @Test
    fun paidLifetimeMakesVipAndIsStored() {
        store("", 0)
        StandInStore.purchases.add(Purchase(BillingClient.SkuType.INAPP, Common.VIP_IN_APP, Purchase.PurchaseState.PURCHASED, 1_700_000_000_000L, "t2"))
        assertEquals(true, reports().last())
        assertEquals(Common.VIP_IN_APP, prefs.getString(Common.KEY_TYPE_VIP, null))
    }
}
