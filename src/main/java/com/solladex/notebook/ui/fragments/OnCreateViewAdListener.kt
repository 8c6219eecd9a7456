/*
 * Implements ClickAdListener with empty handlers, so ad click and close events do nothing.
 */
package com.solladex.notebook.ui.fragments

import com.solladex.notebook.ads.ClickAdListener

class OnCreateViewAdListener internal constructor() : ClickAdListener {
    override fun onClickAd() {
    }

    override fun onCloseAd() {
    }
}
