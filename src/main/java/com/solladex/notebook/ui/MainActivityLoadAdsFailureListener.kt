/*
 * Ad listener that does nothing when an ad is clicked or closed.
 */
package com.solladex.notebook.ui

import com.solladex.notebook.ads.ClickAdListener

internal class MainActivityLoadAdsFailureListener : ClickAdListener {
    override fun onClickAd() = Unit
    override fun onCloseAd() = Unit
}
