/*
 * Implements the slider's item-selected callback; selecting an item runs no code here.
 */
package com.solladex.notebook.ui.fragments

import com.solladex.notebook.custom.SliderLayoutManagerInfoPremium

class ConfigInfoPremiumItemSelectedListener : SliderLayoutManagerInfoPremium.OnItemSelectedListener {
    override fun onItemSelected(layoutPosition: Int) {

    }
}
