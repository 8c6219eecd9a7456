/*
 * Reacts to the cell type popup closing by hiding the fragment's blur view and its type-cell
 * Lottie animation, then setting the KEY_SFR_TABLE_TYPE_MANUAL_8 preference.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow

internal class TypeCellDismissListener(private val fragment: TimetableFragment) :
    PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // Скрыть фон
        fragment.viewBlur.visibility = View.GONE
        // Остановить анимацию и скрыть
        val lottieAnimationTypeCell = fragment.lottieAnimationTypeCell
        // Only a playing animation is paused and hidden; a stopped one keeps its current
        // visibility.
        if (lottieAnimationTypeCell.isAnimating) {
            lottieAnimationTypeCell.pauseAnimation()
            lottieAnimationTypeCell.visibility = View.GONE
        }
        // Сохранить признак, что подсказка была выведена
        if (fragment.sharedPreferences.getBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", false).not()) {
            fragment.sharedPreferences.edit().apply {
                putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", true)
            }.apply()
        }
    }
}
