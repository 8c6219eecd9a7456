/*
 * Mutable holder for a price string and the text content shown with it.
 */
package com.solladex.notebook.common.item

class InfoPremiumItem {
    var price: String
    var textContent: String

    constructor(price: String, textContent: String) {
        this.price = price
        this.textContent = textContent
    }
}
