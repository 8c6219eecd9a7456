/*
 * Two-second countdown whose only effect is to close the activity's sync dialog when it finishes.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer

internal class MainActivityPullNoFileTimer(
    private val activity: MainActivity
) : CountDownTimer(2000, 2000) {
    override fun onTick(millisUntilFinished: Long) = Unit
    override fun onFinish() {
        activity.dialogSync.dismiss()
    }
}
