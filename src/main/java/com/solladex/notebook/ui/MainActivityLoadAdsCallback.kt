/*
 * Decides from the Retrofit reply about ad state whether ads are shown, and stores the answer in
 * the shared MainActivity.loadAds flag. When the flag ends up true, AdManager is given the
 * activity and a listener that ignores clicks and closes.
 */
package com.solladex.notebook.ui

import android.util.Log

import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.network.StateAdsStickyNotes
import com.google.gson.Gson

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun stickyStateCallback(activity: MainActivity): Callback<StateAdsStickyNotes?> = MainActivityLoadAdsCallback(activity)

private class MainActivityLoadAdsCallback(
    private val activity: MainActivity
) : Callback<StateAdsStickyNotes?> {
    override fun onResponse(call: Call<StateAdsStickyNotes?>, response: Response<StateAdsStickyNotes?>?) {
        if (response?.body() != null) {
            Log.d("StickyNotesActivity_ads", Gson().toJson(response.body()))
            // Ads are turned off only for message 200 together with stateAds 0. For example,
            // message 200 with stateAds 1 keeps them on.
            MainActivity.loadAds = !(response.body()!!.message == 200
                    && response.body()!!.stateAds == 0)
        } else {
            Log.d("StickyNotesActivity_ads", "null")
            MainActivity.loadAds = true
        }
        Log.d("StickyNotesActivity_ads", Calendar.getInstance().timeInMillis.toString())
        if (MainActivity.loadAds) {
            AdManager.getInstanceAd().setInput(activity, MainActivityLoadAdsResponseListener())
        }
    }

    // A failed request falls back to showing ads.
    override fun onFailure(call: Call<StateAdsStickyNotes?>, t: Throwable) {
        MainActivity.loadAds = true
        AdManager.getInstanceAd().setInput(activity, MainActivityLoadAdsFailureListener())
    }
}
