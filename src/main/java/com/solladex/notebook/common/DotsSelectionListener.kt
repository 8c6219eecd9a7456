/*
 * Dims four indicator dots to show which page a slider reports as selected. The layout manager
 * calls onItemSelected with a position, and the matching dot becomes fully opaque while the other
 * three drop to 0.3 alpha.
 */
package com.solladex.notebook.common

import android.view.View
import com.solladex.notebook.custom.SliderLayoutManagerViewPager

class DotsSelectionListener(
    private val dot0: View,
    private val dot1: View,
    private val dot2: View,
    private val dot3: View
) : SliderLayoutManagerViewPager.OnItemSelectedListener {

    override fun onItemSelected(layoutPosition: Int) {
        val alphaSelected = 1f
        val alphaNotSelected = 0.3f
        // Positions outside 0..3 match no branch, so all four dots keep whatever alpha they
        // already had.
        when (layoutPosition) {
            0 -> {
                dot0.alpha = alphaSelected;dot1.alpha = alphaNotSelected
                dot2.alpha = alphaNotSelected; dot3.alpha = alphaNotSelected
            }
            1 -> {
                dot0.alpha = alphaNotSelected;dot1.alpha = alphaSelected
                dot2.alpha = alphaNotSelected; dot3.alpha = alphaNotSelected
            }
            2 -> {
                dot0.alpha = alphaNotSelected;dot1.alpha = alphaNotSelected
                dot2.alpha = alphaSelected; dot3.alpha = alphaNotSelected
            }
            3 -> {
                dot0.alpha = alphaNotSelected;dot1.alpha = alphaNotSelected
                dot2.alpha = alphaNotSelected; dot3.alpha = alphaSelected
            }
        }
    }

}
