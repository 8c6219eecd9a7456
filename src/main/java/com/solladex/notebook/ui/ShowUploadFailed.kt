/*
 * Reports a failed upload in the sync dialog with the error icon and message, and dismisses the
 * dialog after two seconds.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.putFileError(activity: MainActivity): CountDownTimer? {
    imgDone.visibility = View.INVISIBLE
    imgError.visibility = View.VISIBLE
    progressSync.visibility = View.INVISIBLE
    tvStateSync.text = getString(R.string.uploadFailed)
    // Calling show makes the message visible even if the dialog was closed.
    dialogSync.show()
    return object : CountDownTimer(2000, 2000) {

        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            dialogSync.dismiss()
        }
    }.start()
}
