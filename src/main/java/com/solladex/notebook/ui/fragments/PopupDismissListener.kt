package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow
import com.solladex.notebook.R

internal class PopupDismissListener(private val fragment: NormalNoteFragment) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
        // Pause and hide italic Lottie animation when popup is dismissed
        fragment.lottieAnimationItalic.apply {
            // An animation that is not running is left untouched, including its visibility.
            if (isAnimating) {
                pauseAnimation()
                visibility = View.GONE
            }
        }
        // Remember that the italic manual has been shown
        if (!fragment.sharedPreferences.getBoolean("KEY_SFR_ITALIC_MANUAL_5", false)) {
            fragment.sharedPreferences.edit().putBoolean("KEY_SFR_ITALIC_MANUAL_5", true).apply()
        }
    }
}
