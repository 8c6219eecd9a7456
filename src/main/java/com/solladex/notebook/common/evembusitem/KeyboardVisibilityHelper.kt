/*
 * Reports soft-keyboard show and hide changes for a root view. The layout listener is registered
 * in init. On each layout pass it measures how much of the view's height lies below the visible
 * window frame, and it notifies only when the result flips. detachKeyboardListener removes that
 * same listener instance.
 */
package com.solladex.notebook.common.evembusitem

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityHelper(private val rootView: View, private val listener: OnKeyboardVisibilityListener) {
    private var wasKeyboardVisible = false

    // Kept as a field so the same instance can be removed in detachKeyboardListener
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        // Example: a height of 2000 with the visible bottom at 1200 hides 800 pixels, which is
        // above the 300-pixel threshold, so the keyboard counts as visible.
        val isKeyboardVisible = (rootView.height - rect.bottom) > rootView.height * 0.15 // Điều chỉnh giá trị này theo nhu cầu

        if (isKeyboardVisible != wasKeyboardVisible) {
            wasKeyboardVisible = isKeyboardVisible
            listener.onKeyboardVisibilityChanged(isKeyboardVisible)
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    interface OnKeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(isVisible: Boolean)
    }

    fun detachKeyboardListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
