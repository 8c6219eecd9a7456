/*
 * Reacts to the column and row popup closing by hiding the fragment's blur view and its column-row
 * Lottie animation, then setting the KEY_SFR_COLUMN_ROW_MANUAL_7 preference so the hint counts as
 * shown.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.PopupWindow

internal class ColumnRowManualDismissListener(private val fragment: TimetableFragment) :
    PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // Скрыть фон
        fragment.viewBlur.visibility = View.GONE
        // Остановить анимацию и скрыть
        val lottieAnimationColumnRow = fragment.lottieAnimationColumnRow
        // Only a playing animation is paused and hidden; a stopped one keeps its current
        // visibility.
        if (lottieAnimationColumnRow.isAnimating) {
            lottieAnimationColumnRow.pauseAnimation()
            lottieAnimationColumnRow.visibility = View.GONE
        }
        // Сохранить признак, что подсказка была выведена
        if (fragment.sharedPreferences.getBoolean(
                "KEY_SFR_COLUMN_ROW_MANUAL_7",
                false
            ).not()
        ) {
            fragment.sharedPreferences.edit().apply {
                putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7", true)
            }.apply()

        }
    }
}
