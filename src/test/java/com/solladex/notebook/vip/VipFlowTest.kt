/*
 * Drives MainActivity through its VIP paths: the start-up check against an ads server and the
 * stored purchase, the drawer entries that open a VIP dialog, the VIPFragment with its plan cards
 * and page dots, and buying through StandInStore. The static values the tests change (API base
 * URL, ping address) are read when the class is built. They are put back after each test together
 * with MainActivity.loadAds, because they live for the whole process. until, openVip and card hold
 * the looper idling that asynchronous steps need before a view can be read.
 */
package com.solladex.notebook.vip

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.StandInStore
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.network.ApiInterface
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.VIPFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AdsStateServer

/** The VIP jobs through the app: the check at start, the VIP dialog, the VIP screen and buying. */
@RunWith(RobolectricTestRunner::class)
class VipFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the app keeps its purchase in, so tests can seed and read it.
     */
    private val prefs = app.getSharedPreferences(Common.KEY_SHF, Context.MODE_PRIVATE)
    private val baseUrl = ApiInterface.BASE_URL
    private val pingAddress = Common.pingAddress

    @After
    fun reset() {
        resetApp()
        MainActivity.loadAds = true
        ApiInterface.BASE_URL = baseUrl
        Common.pingAddress = pingAddress
    }

    /** Runs the main looper until [done], while work on other threads (ads request, purchase) ends. */
    private fun until(done: () -> Boolean) {
        // Polls at most 250 times with a 20 ms sleep, about five seconds. If done never holds it
        // returns quietly, and the asserts after it report the failure.
        repeat(250) { if (done()) return; Thread.sleep(20); idle() }
    }

    /**
     * The two VIP-only drawer entries, in a fixed order so tests compare against a two-element
     * list.
     */
    private fun MainActivity.vipEntries() =
        listOf(R.id.layout_vip, R.id.layout_gg_manager).map { findViewById<View>(it).visibility }

    /** The drawer's entry [entry], then OK in the VIP dialog it opens. */
    private fun MainActivity.openVip(entry: Int = R.id.layout_up_note): VIPFragment {
        findViewById<View>(R.id.txt_menu).performClick()
        findViewById<View>(entry).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.txt_ok).performClick()
        // One idle pass lets the transaction started by OK run. The cast throws if any screen
        // other than VIPFragment is shown.
        idle(1)
        return screen() as VIPFragment
    }

    private fun VIPFragment.card(position: Int): View {
        val cards = rootView.findViewById<RecyclerView>(R.id.rlv_info_premium)
        // findViewHolderForAdapterPosition only finds bound items, so the card is scrolled in and
        // the looper idled first. The !! fails if it is still unbound.
        cards.scrollToPosition(position)
        idle(1)
        return cards.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun unpaidUserStartsWithoutVipAndWithAds() {
        // use closes the ads server when the block ends, even when an assert fails.
        AdsStateServer.start(0, 200, 1).use { ads ->
            ApiInterface.BASE_URL = ads.baseUrl()
            // Clearing loadAds first lets until wait for the start-up check to set it back to
            // true.
            MainActivity.loadAds = false
            val activity = launch()
            until { MainActivity.loadAds }
            assertFalse(MainActivity.isVip)
            assertEquals(listOf(View.GONE, View.GONE), activity.vipEntries())
            assertTrue(MainActivity.loadAds)
        }
    }

    @Test
    fun storedPurchaseIsVipAtOnceThenTheStoreConfirmsOrClearsIt() {
        // A monthly plan bought yesterday; the drawer shows what it says before the store answers
        val store = { prefs.edit().putString(Common.KEY_TYPE_VIP, Common.VIP_MONTHLY)
            .putLong(Common.KEY_TIME_SUB, System.currentTimeMillis() - 86_400_000L).commit() }
        // Writes the monthly plan with a subscription time 86,400,000 ms (one day) back. store is
        // a lambda because the second launch needs the same seed.
        store()
        payVip()
        val paid = launch()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), paid.vipEntries())
        assertTrue(MainActivity.isVip)

        // With the store's purchases emptied and the same preferences written again, the next
        // launch must end with isVip false. The stored plan alone does not keep VIP.
        StandInStore.purchases.clear()
        store()
        launch()
        assertFalse(MainActivity.isVip)
    }

    @Test
    fun everyDrawerVipFeatureOpensTheVipDialogWhoseOkOpensTheVipScreen() {
        val activity = launch()
        // All three entries must open the dialog. Back returns to NotesFragment so that the next
        // entry starts from the home list.
        for (entry in listOf(R.id.layout_up_note, R.id.layout_down_note, R.id.layout_info_user)) {
            activity.openVip(entry)
            activity.onBackPressed()
            idle(1)
            assertTrue(activity.screen() is NotesFragment)
        }
    }

    @Test
    fun vipScreenListsTheFourProductsWithPageDotsAndPlanCards() {
        val vip = launch().openVip()
        val names = (0..3).map { vip.card(it).text(R.id.txt_package_name) }
        assertEquals(listOf("Lifetime", "Yearly", "3 months", "Monthly"), names)
        assertEquals("Get now", vip.card(1).text(R.id.txt_get_now))
        val dots = listOf(R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4).map { vip.rootView.findViewById<View>(it) }
        // Scrolling the detail list to page 2 must light the third dot (alpha 1) and leave the
        // rest at 0.3. idle(2) gives the smooth scroll time to settle.
        vip.rootView.findViewById<RecyclerView>(R.id.rlv_detail_vip).smoothScrollToPosition(2)
        idle(2)
        assertEquals(listOf(0.3f, 0.3f, 1f, 0.3f), dots.map { it.alpha })
    }

    @Test
    fun buyingWhileTheStoreAnswersUnpaidEndsWithoutAPurchase() {
        val activity = launch()
        val vip = activity.openVip()
        // Card 1 is the Yearly plan. Without payVip the tap stores nothing, shows no toast and
        // leaves the card offering Get now.
        vip.card(1).performClick()
        idle(1)
        assertTrue(activity.screen() is VIPFragment)
        assertEquals("Get now", vip.card(1).text(R.id.txt_get_now))
        assertFalse(MainActivity.isVip)
        assertEquals("", prefs.getString(Common.KEY_TYPE_VIP, ""))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun buyingWhenPaidStoresAcknowledgesAndTurnsVipOn() {
        val activity = launch()
        val vip = activity.openVip()
        // payVip comes after the VIP screen is open and before the tap, so the store answers this
        // purchase as paid.
        payVip()
        vip.card(1).performClick()
        // Waits for both the VIP flag and a screen other than VIPFragment, since the purchase ends
        // on another thread.
        until { MainActivity.isVip && activity.screen() !is VIPFragment }
        assertEquals(Common.VIP_YEARLY, prefs.getString(Common.KEY_TYPE_VIP, null))
        assertEquals(StandInStore.purchases[0].purchaseTime, prefs.getLong(Common.KEY_TIME_SUB, 0))
        assertTrue(StandInStore.purchases[0].isAcknowledged)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_vip).visibility)
        assertEquals(app.getString(R.string.resultVip), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen() is NotesFragment)
    }

    @Test
    fun offlineTapOnAPlanNotYetAnsweredShowsTheRetryDialog() {
        val activity = launch()
        // The ping address is emptied for this test only; reset restores it.
        Common.pingAddress = ""
        activity.findViewById<View>(R.id.txt_menu).performClick()
        activity.findViewById<View>(R.id.layout_up_note).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_ok).performClick()
        // The screen is up before the store has answered anything: lay its cards out and tap one.
        activity.supportFragmentManager.executePendingTransactions()
        val cards = (activity.screen() as VIPFragment).rootView.findViewById<RecyclerView>(R.id.rlv_info_premium)
        // The list is measured and laid out by hand at 1000 px wide and at most 2000 px tall,
        // because getChildAt(0) returns null before any layout pass.
        cards.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
        cards.layout(0, 0, 1000, cards.measuredHeight)
        cards.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txt_retry).visibility)
        dialog.findViewById<View>(R.id.txt_retry).performClick()
        idle(1)
        assertEquals(app.getString(R.string.internetConected), dialog.findViewById<TextView>(R.id.txt_state_internet).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.txt_ok).visibility)
    }

    @Test
    fun leavingTheVipScreenRefreshesTheScreenBeneath() {
        val activity = launch()
        val vip = activity.openVip()
        // The status bar color is how the refresh beneath is observed. It is transparent while
        // VIPFragment shows, and backgroundMain once closing returns to NotesFragment.
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        vip.rootView.findViewById<View>(R.id.layout_close).performClick()
        idle(1)
        assertTrue(activity.screen() is NotesFragment)
        assertEquals(ContextCompat.getColor(activity, R.color.backgroundMain), activity.window.statusBarColor)
    }
}
