/*
 * Horizontal LinearLayoutManager that, each time scrolling comes to rest, picks the attached child
 * whose decorated midpoint lies closest to the middle of the padded width and passes that child's
 * layout position to the single registered listener.
 */
package com.solladex.notebook.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Horizontal slider. Once a scroll settles, it reports the item nearest the centre.
 */
class SliderLayoutManagerInfoPremium(context: Context?) : LinearLayoutManager(context, HORIZONTAL, false) {

    private var listener: OnItemSelectedListener? = null

    /**
     * Replaces any earlier listener; only the last one set is called.
     */
    fun setCallback(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        // Middle of the content area, e.g. width 1080 with 40 px padding each side gives 40 + 1000
        // / 2 = 540.
        val centre = paddingLeft + (width - paddingLeft - paddingRight) / 2
        // On a tie, minByOrNull keeps the first child in child order.
        val nearest = (0 until childCount).mapNotNull { getChildAt(it) }
            .minByOrNull { abs((getDecoratedLeft(it) + getDecoratedRight(it)) / 2 - centre) }
        // With no attached children, or no listener, nothing is reported.
        nearest?.let { listener?.onItemSelected(getPosition(it)) }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(layoutPosition: Int)
    }
}
