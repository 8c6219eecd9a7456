/*
 * Video callback for native ads that logs when playback ends, then defers to the base handler.
 */
package com.solladex.notebook.ui.fragments

import android.util.Log
import com.google.android.gms.ads.VideoController

class NotesFragmentPopulateUnifiedNativeAdView2 : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        Log.d("populateUnifiedNativeAdView", "Video status: Video playback has ended.")
        super.onVideoEnd()
    }
}
