/*
 * Loads and shows one interstitial ad at a time through a single instance held by the companion.
 * setInput should run first: it records the two-day install check and stores the listener, then
 * starts a load when no ad is held or the held one is stale. showAd shows the held ad only when
 * more than 90 seconds have passed since AppOpenAdManager.timePreviousAd, and then moves that
 * shared time forward. The full-screen callbacks drop the shown ad, start loading the next one and
 * pass clicks and closes to the listener.
 */
package com.solladex.notebook.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.ui.MainActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Calendar

class AdManager {
    private val TAG = "AdManager"
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Stays 0 until the first successful load, so checkTimeLoadMore2H is true before any ad
     * exists.
     */
    var timeLoadAd: Long = 0
    private var timeOpen: Long = 0
    /**
     * Only setInput updates this. showAd needs it to be true as well as having a loaded ad.
     */
    private var moreTwoDays = true
    var listener: ClickAdListener? = null
    private var mInterstitialAd: InterstitialAd? = null

    // True when the loaded ad is older than two hours
    private fun checkTimeLoadMore2H(): Boolean {
        // 7200000 ms is 2 × 60 × 60 × 1000. An ad loaded 7,300,000 ms ago counts as stale and is
        // replaced on the next setInput.
        return (System.currentTimeMillis() - timeLoadAd) > 7200000
    }

    fun setInput(context: Context?, clickAdListener: ClickAdListener) {
        // VIP users, an ads state that turned ads off (MainActivity.loadAds) and a null context
        // skip everything, leaving the listener and moreTwoDays as before; moreTwoDays starts true.
        if (!MainActivity.isVip && MainActivity.loadAds && context != null) {
            timeOpen = Calendar.getInstance().timeInMillis
            moreTwoDays = Common.isFirstInstallMoreTwoDay(context, timeOpen)
            sharedPreferences = context.getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
            listener = clickAdListener
            if (moreTwoDays) {
                Log.d("mInterstitial", "KEY_FIRST_AD false")
                // A held ad that is under two hours old is kept, so repeated setInput calls don't
                // start extra loads.
                if (mInterstitialAd == null || checkTimeLoadMore2H()) {
                    Log.d("mInterstitial", "Interstitial_is_null")
                    createAd(context)
                }
            }
        }
    }


    private fun createAd(context: Context) {
        MobileAds.setAppVolume(0.3f)
        loadAd(context)
    }


    /**
     * Public and checks only VIP status, not the two-day flag. The callbacks below also call it
     * again to reload.
     */
    fun loadAd(context: Context) {
        if (MainActivity.isVip) {
            return
        }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            context.resources.getString(R.string.ADMOB_INTERSTITIAL),
            adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, loadAdError.message)
                    // timeLoadAd is left unchanged; the null ad makes the next setInput try again.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    // The callback is attached per loaded ad, so each new ad gets its own context
                    // for reloading.
                    mInterstitialAd = interstitialAd
                    timeLoadAd = System.currentTimeMillis()
                    mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            mInterstitialAd = null
                            loadAd(context)
                            // showAd has already returned true, so the caller is told the ad is over.
                            if (listener != null) listener!!.onCloseAd()
                        }

                        override fun onAdClicked() {
                            if (listener != null) listener!!.onClickAd()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "onAdShowedFullScreenContent")
                            // The ad is cleared as soon as it shows, so a second showAd can't show
                            // it again. The next one loads while this one is on screen.
                            mInterstitialAd = null
                            loadAd(context)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            if (listener != null) listener!!.onCloseAd()
                        }
                    }
                }
            })
    }


    fun showAd(activity: Activity?): Boolean {
        if (MainActivity.isVip) {
            Log.d(TAG, "isVIP")
            return false
        }
        if (activity != null) {
            val calendar = Calendar.getInstance()
            Log.d(TAG, (calendar.timeInMillis - AppOpenAdManager.timePreviousAd).toString())

            // 90000 ms is 90 s. If the previous ad was 60 s ago, this is false and the method
            // returns false without showing anything.
            if (calendar.timeInMillis - AppOpenAdManager.timePreviousAd > 90000 && moreTwoDays) {
                if (mInterstitialAd != null) {
                    mInterstitialAd?.run {
                        show(activity)
                    }
                    // Recording the time here makes the next showAd wait another 90 s, even before
                    // this ad is dismissed.
                    AppOpenAdManager.timePreviousAd = calendar.timeInMillis
                    Log.d(TAG, "ad already")
                    return true
                }
            }
        }
        // Reached for a null activity, a gap of 90 s or less, a failed two-day check or no loaded
        // ad.
        Log.d(TAG, "activity null")
        return false
    }

    companion object {
        var instance: AdManager? = null

        /**
         * Creates the instance on the first call and returns the same one after that. The public
         * var lets callers replace it.
         */
        fun getInstanceAd(): AdManager {
            if (instance == null) {
                instance = AdManager()
            }
            return instance as AdManager
        }
    }
}
