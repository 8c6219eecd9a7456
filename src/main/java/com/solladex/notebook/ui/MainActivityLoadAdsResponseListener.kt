/*
 * No-op ad listener: clicks on an ad and closing it are both ignored.
 */
package com.solladex.notebook.ui

import com.solladex.notebook.ads.ClickAdListener

internal class MainActivityLoadAdsResponseListener : ClickAdListener {
    override fun onClickAd() = Unit
    override fun onCloseAd() = Unit
}
