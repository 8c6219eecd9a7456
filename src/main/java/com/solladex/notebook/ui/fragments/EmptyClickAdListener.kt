package com.solladex.notebook.ui.fragments

import com.solladex.notebook.ads.ClickAdListener

/**
 * A no-op implementation of ClickAdListener.
 */
class EmptyClickAdListener : ClickAdListener {
    /**
     * Both callbacks ignore the event, so ad clicks and closes trigger nothing.
     */
    override fun onClickAd() {
        // Do nothing
    }

    override fun onCloseAd() {
        // Do nothing
    }
}
