// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics). The served
// 21.3.0 loads here but collects nothing ("Data collection startup failed") and its ktx part needs a
// configured FirebaseApp, so this plain stand-in records each event in the log instead.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "logEvent $name ${params ?: ""}")
    }

    companion object {
        internal val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
