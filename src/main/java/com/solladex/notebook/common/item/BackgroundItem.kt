/*
 * Immutable holder for a background image URI, its thumbnail URI and a VIP flag, all set once by
 * the constructor.
 */
package com.solladex.notebook.common.item

class BackgroundItem {
    val uriBackground: String
    val uriThumb: String
    val isVip: Boolean

    constructor(uriBackground: String, uriThumb: String, isVip: Boolean) {
        this.uriBackground = uriBackground
        this.uriThumb = uriThumb
        this.isVip = isVip
    }
}
