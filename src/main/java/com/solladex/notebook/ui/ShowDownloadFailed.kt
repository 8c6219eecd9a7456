/*
 * Puts the sync dialog's icons and text into the download-failed error state and dismisses the
 * dialog two seconds later.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.pullFileError(activity: MainActivity): CountDownTimer? {
    imgDone.visibility = View.INVISIBLE
    imgError.visibility = View.VISIBLE
    progressSync.visibility = View.INVISIBLE
    tvStateSync.text = getString(R.string.downloadFailed)
    // The interval equals the duration, so onTick does nothing useful and only onFinish matters.
    return object : CountDownTimer(2000, 2000) {
        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            dialogSync.dismiss()
        }
    }.start()
}
