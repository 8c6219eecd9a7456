// Stand-in for com.google.android.gms.ads.nativead.NativeAdView (Google Mobile Ads SDK, not served
// here): the app only holds it as a view to add to a frame; it shows nothing of its own.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
