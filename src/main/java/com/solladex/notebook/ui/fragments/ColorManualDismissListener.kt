/*
 * Runs when NoteListFragment's popup closes: it hides the view_blur overlay, stops and hides
 * lottieAnimationColor if it is still playing, and sets the KEY_SFR_COLOR_MANUAL_1 preference to
 * true.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow
import com.solladex.notebook.R

internal class ColorManualDismissListener(
    private val fragment: NoteListFragment
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
        // An animation that has already stopped keeps its current visibility.
        if (fragment.lottieAnimationColor.isAnimating) {
            fragment.lottieAnimationColor.pauseAnimation()
            fragment.lottieAnimationColor.visibility = View.GONE
        }
        // Writes only when the flag is still false; apply saves asynchronously.
        if (fragment.sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false).not()) {
            fragment.sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
        }
    }
}
