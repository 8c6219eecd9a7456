/*
 * Initializes the Google Mobile Ads SDK when the application process starts. The activity
 * lifecycle callbacks it implements all have empty bodies.
 */
package com.solladex.notebook

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver

import com.solladex.notebook.ads.AppOpenAdManager
import com.google.android.gms.ads.MobileAds

class MyApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private var appOpenAdManager: AppOpenAdManager? = null

    override fun onCreate() {
        super.onCreate()
        // This runs in Application.onCreate, which the platform calls before any activity is
        // created, so the SDK is set up before any screen is shown.
        MobileAds.initialize(this)
    }

    override fun onActivityPaused(p0: Activity) {
    }

    override fun onActivityStarted(p0: Activity) {
    }

    override fun onActivityDestroyed(p0: Activity) {
    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
    }

    override fun onActivityStopped(p0: Activity) {
    }

    override fun onActivityResumed(p0: Activity) {
    }
}
