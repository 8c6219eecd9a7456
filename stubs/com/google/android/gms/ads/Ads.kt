// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads: MobileAds, AdRequest, AdError,
// LoadAdError, FullScreenContentCallback, VideoController), which no usable version of is served here.
// Written from the app's callers: nothing is fetched; a load reports a loaded ad, and show() reports
// shown and then dismissed, each on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun setAppVolume(volume: Float) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

class VideoController private constructor() {
    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

/** Runs [block] later on the main thread, as the SDK's callbacks arrive. */
internal fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** A full-screen ad "shows": the callback set at that time hears shown, then dismissed. */
internal fun showFullScreen(callback: () -> FullScreenContentCallback?) {
    onMain {
        val cb = callback()
        cb?.onAdShowedFullScreenContent()
        onMain { cb?.onAdDismissedFullScreenContent() }
    }
}
