/*
 * Callbacks that AdManager invokes when its interstitial is clicked or closed.
 */
package com.solladex.notebook.ads

interface ClickAdListener {
    fun onClickAd()
    fun onCloseAd()
}
