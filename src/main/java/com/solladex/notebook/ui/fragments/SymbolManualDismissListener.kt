/*
 * Runs when NoteListFragment's popup closes: it hides view_blur, pauses and hides
 * lottieAnimationSymbols if it is still playing, and sets the KEY_SFR_SYMBOLS_MANUAL_2 preference
 * to true.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow
import com.solladex.notebook.R

internal class SymbolManualDismissListener(
    private val fragment: NoteListFragment
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
        // An animation that has already stopped keeps its current visibility.
        if (fragment.lottieAnimationSymbols.isAnimating) {
            fragment.lottieAnimationSymbols.pauseAnimation()
            fragment.lottieAnimationSymbols.visibility = View.GONE
        }
        // Writes only while the flag is still false; apply saves asynchronously.
        if (fragment.sharedPreferences.getBoolean("KEY_SFR_SYMBOLS_MANUAL_2", false).not()) {
            fragment.sharedPreferences.edit().putBoolean("KEY_SFR_SYMBOLS_MANUAL_2", true).apply()
        }
    }
}
