// Stand-in for com.google.android.gms.ads.appopen.AppOpenAd and its load callback (Google Mobile Ads
// SDK, not served here). Written from the app's callers: load() fetches nothing and reports a loaded
// ad; show() reports shown and then dismissed.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.onMain
import com.google.android.gms.ads.showFullScreen

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        showFullScreen { fullScreenContentCallback }
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, orientation: Int, loadCallback: AppOpenAdLoadCallback) {
            onMain { loadCallback.onAdLoaded(AppOpenAd()) }
        }
    }
}
