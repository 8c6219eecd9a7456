/*
 * Switches the sync dialog to its no-backup error state and starts a two-second timer that
 * dismisses it. The timer is returned already running.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View

import com.solladex.notebook.R

internal fun MainActivity.pullFileEmpty(activity: MainActivity): CountDownTimer {
    imgDone.setVisibility(View.INVISIBLE)
    imgError.setVisibility(View.VISIBLE)
    progressSync.setVisibility(View.INVISIBLE)
    tvStateSync.setText(getString(R.string.noBackupFile))
    val downTimer = MainActivityPullNoFileTimer(this)
    return downTimer.start()
}
