/*
 * Checks when the app shows full-screen ads: the app-open ad after the splash, and the
 * interstitial when Back leaves a saved editor. It also checks the 90-second gap between ads, no
 * ads for VIP users or for installs under two days old, and the ads-state answer from a local
 * AdsStateServer turning interstitials on or off. Shown ads are counted from ShadowLog lines under
 * two tags. AdManager and AppOpenAdManager keep static instances and a timestamp, so reset clears
 * them and restores ApiInterface.BASE_URL and MainActivity.loadAds before and after every test.
 */
package com.solladex.notebook.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.AppOpenAdManager
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.network.ApiInterface
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.AdsStateServer

/** The ads-state answer and the ads stand-in: app-open ad after the splash, interstitial when leaving an editor. */
@RunWith(RobolectricTestRunner::class)
class MainActivityAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured at construction, so reset can restore it after a test points it at a server.
     */
    private val baseUrl = ApiInterface.BASE_URL
    private val note = """{"backgroundColor":"#FFFFFF","textColor":"#000000","sizeText":16,"content":"a","bold":0,"italic":0}"""

    /** Ads held by earlier tests' launches are dropped, before and after. */
    @Before
    @After
    fun reset() {
        resetApp()
        MainActivity.loadAds = true
        ApiInterface.BASE_URL = baseUrl
        AdManager.instance = null
        // The static instance field is cleared through reflection on the declared field; passing
        // null as the receiver works only because the field is static.
        AppOpenAdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AppOpenAdManager.timePreviousAd = 0
    }

    /**
     * A count is the number of times an ad reported being shown: app-open ads through the
     * analytics log, interstitials through AdManager's own log.
     */
    private fun appOpenAdsShown() = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("logEvent onAdShowed") }
    private fun interstitialsShown() = ShadowLog.getLogsForTag("AdManager").count { it.msg == "onAdShowedFullScreenContent" }

    private fun installedDaysAgo(days: Int) {
        // 86,400,000 ms is one day, so 3 sets the install time three days back. The L suffix keeps
        // the product a Long; as an Int it would overflow past 24 days.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - days * 86_400_000L
    }

    private fun MainActivity.openFirstNote() {
        // Clicks the card at position 0; the !! throws if the list has no view holder there.
        screen()!!.requireView().findViewById<RecyclerView>(R.id.rv_my_note)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
    }

    /** Leaves the saved note open in the editor with Back, by default more than 90 s after the last full-screen ad. */
    private fun MainActivity.leaveSavedEditor(secondsSinceLastAd: Long = 91) {
        assertTrue(screen() is NormalNoteFragment)
        // By default the last ad is set 91 s back, just past the 90 s gap, so an interstitial may
        // show; 80 s falls short.
        AppOpenAdManager.timePreviousAd = System.currentTimeMillis() - secondsSinceLastAd * 1000
        onBackPressed()
        idle()
        assertTrue(screen() is NotesFragment)
    }

    /** Lets the main thread run until the ads-state answer has come. */
    private fun awaitAnswer(answered: () -> Boolean) {
        // At most 100 rounds of 50 ms, about 5 s. It returns quietly when time runs out and leaves
        // the failure to the caller's assertEquals.
        repeat(100) {
            idle()
            if (answered()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun appOpenAdShowsAfterTheSplash() {
        installedDaysAgo(3)
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_splash).visibility)
        assertEquals(1, appOpenAdsShown())
    }

    @Test
    fun interstitialShowsWhenLeavingASavedEditor() {
        installedDaysAgo(3)
        storeNote(5, 1, note)
        val activity = launch("ACTION_START_NORMAL_FRAGMENT", 5)
        activity.leaveSavedEditor()
        assertEquals(1, interstitialsShown())
        // 90 s at least between two full-screen ads
        activity.openFirstNote()
        activity.leaveSavedEditor(80)
        assertEquals(1, interstitialsShown())
    }

    @Test
    fun noAdsForAVipUserNorInTheFirstTwoDays() {
        storeNote(5, 1, note)
        installedDaysAgo(1)
        // Installed one day ago, so there is no ad even when leaving a saved editor.
        launch("ACTION_START_NORMAL_FRAGMENT", 5).leaveSavedEditor()
        installedDaysAgo(3)
        payVip()
        // Installed three days ago but VIP, so still no ad.
        launch("ACTION_START_NORMAL_FRAGMENT", 5).leaveSavedEditor()
        assertEquals(0, appOpenAdsShown())
        assertEquals(0, interstitialsShown())
    }

    @Test
    fun adsStateAnswerTurnsInterstitialsOnOrOff() {
        installedDaysAgo(3)
        storeNote(5, 1, note)
        // With stateAds 0 no interstitial is expected, and with 1 exactly one.
        for ((stateAds, shown) in listOf(0 to 0, 1 to 1)) {
            AdsStateServer.start(0, 200, stateAds).use { server ->
                ApiInterface.BASE_URL = server.baseUrl()
                val activity = launch()
                // reset sets loadAds to true, so with stateAds 0 the wait ends only once the
                // answer has really turned it off.
                awaitAnswer { MainActivity.loadAds == (stateAds == 1) }
                assertEquals(stateAds == 1, MainActivity.loadAds)
                activity.openFirstNote()
                // The count is taken as a difference because the first round's log lines stay in
                // ShadowLog.
                val before = interstitialsShown()
                activity.leaveSavedEditor()
                assertEquals(shown, interstitialsShown() - before)
            }
        }
    }
}
