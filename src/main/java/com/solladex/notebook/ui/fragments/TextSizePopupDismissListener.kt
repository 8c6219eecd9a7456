/*
 * Restores the note list once the text size popup closes. It hides the blur overlay, stops and
 * hides the text size animation if it is playing, and sets the KEY_SFR_SIZE_MANUAL_3 preference
 * flag to true.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow
import com.solladex.notebook.R

internal class TextSizePopupDismissListener(
    private val fragment: NoteListFragment
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
        // The animation view is hidden only while it is animating, so a stopped animation keeps
        // its visibility.
        if (fragment.lottieAnimationTextSize.isAnimating) {
            fragment.lottieAnimationTextSize.pauseAnimation()
            fragment.lottieAnimationTextSize.visibility = View.GONE
        }
        // Writes only while the flag is still false; apply saves in the background.
        if (fragment.sharedPreferences.getBoolean("KEY_SFR_SIZE_MANUAL_3", false).not()) {
            fragment.sharedPreferences.edit().putBoolean("KEY_SFR_SIZE_MANUAL_3", true).apply()
        }
    }
}
