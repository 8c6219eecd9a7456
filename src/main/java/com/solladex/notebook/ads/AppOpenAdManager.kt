package com.solladex.notebook.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.ui.MainActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar

/**
 * App-open ad holder shared through getInstance; its dismissal time feeds AdManager's 90 s
 * spacing.
 */
class AppOpenAdManager {

    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    var isShowingAd = false
    private val LOG_TAG = "logAdOpen"

    var timeLoadedAds: Long = 0


    fun loadAd(context: Context) {
        // Do not load ad if one is already loading, or if there is an unused ad and the install is older than two days.
        if (isLoadingAd || (isAdAvailable() && Common.isFirstInstallMoreTwoDay(context, Calendar.getInstance().timeInMillis))) {
            return
        }
        // Set before the asynchronous load so repeated calls return early until a load callback
        // clears it.
        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context, context.getString(R.string.OPEN_APP), request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // Called when an app open ad has loaded.
                    Log.d(LOG_TAG, "Ad was loaded.")
                    FirebaseAnalytics.getInstance(context).logEvent("onAdLoaded", null)
                    appOpenAd = ad
                    timeLoadedAds = System.currentTimeMillis()
                    // Both callbacks clear the flag, so a failed load never blocks later loads.
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Called when an app open ad has failed to load.
                    Log.d(LOG_TAG, loadAdError.message)
                    val bundle = Bundle()
                    bundle.putString("AdError", loadAdError.message)
                    FirebaseAnalytics.getInstance(context).logEvent("onAdFailedToLoad", bundle)
                    isLoadingAd = false
                }
            })
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    private fun showAdIfAvailable(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.")
            return
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.")
            // Completion is reported at once so callers never wait on an ad that is not there.
            onShowAdCompleteListener.onShowAdComplete()
            loadAd(activity)
            FirebaseAnalytics.getInstance(activity).logEvent("on", null)
            return
        }
        if (appOpenAd != null) {
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    Log.d(LOG_TAG, "Ad dismissed fullscreen content.")
                    appOpenAd = null
                    isShowingAd = false
                    // Records dismissal so AdManager.showAd waits 90 s after an app-open ad.
                    timePreviousAd = Calendar.getInstance().timeInMillis
                    onShowAdCompleteListener.onShowAdComplete()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    Log.d(LOG_TAG, adError.message)
                    val bundle = Bundle()
                    bundle.putString("AdError", adError.message)
                    FirebaseAnalytics.getInstance(activity).logEvent("onAdFailed", bundle)
                    // A failed show leaves timePreviousAd unchanged, so interstitials are not held
                    // back.
                    appOpenAd = null
                    isShowingAd = false
                    onShowAdCompleteListener.onShowAdComplete()
                }

                override fun onAdShowedFullScreenContent() {
                    FirebaseAnalytics.getInstance(activity).logEvent("onAdShowed", null)
                }
            }
        }
        // Set before show so a second call while the ad is on screen returns early; only the
        // dismiss or failure callbacks clear it.
        isShowingAd = true
        if (appOpenAd != null) {
            appOpenAd!!.show(activity)
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    private fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    fun showAdIfAvailable(activity: Activity) {
        if (MainActivity.isVip) {
            return
        }
        val timeOpen = Calendar.getInstance().timeInMillis
        // Shows only when Common.isFirstInstallMoreTwoDay returns true, the same gate AdManager
        // uses.
        if (Common.isFirstInstallMoreTwoDay(activity, timeOpen)) {
            // Completion is ignored by this public entry point.
            showAdIfAvailable(activity, object : OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                }
            })
        }

    }

    companion object {
        private var instance: AppOpenAdManager? = null
        /**
         * Milliseconds of the last full-screen ad; 0 means none yet, so the first 90 s check
         * passes.
         */
        var timePreviousAd: Long = 0
        /**
         * Static method to get instance
         */
        fun getInstance(): AppOpenAdManager {
            if (instance == null) {
                instance = AppOpenAdManager()
            }
            return instance as AppOpenAdManager
        }
    }
}
