// Stand-in for the Mobile Ads SDK's NativeAdView (no usable version is served): a plain layout
// that holds a native ad's views; nothing is fetched or shown from the network.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
