// Stand-in for com.google.firebase.analytics.ktx.analytics (firebase-analytics-ktx, not served here):
// the extension gives the plain FirebaseAnalytics stand-in.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
