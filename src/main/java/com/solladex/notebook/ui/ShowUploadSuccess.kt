/*
 * Marks the sync dialog as finished with the done icon and upload-success text, and dismisses it
 * after two seconds.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.putFileDone(activity: MainActivity): CountDownTimer? {
    imgDone.visibility = View.VISIBLE
    imgError.visibility = View.INVISIBLE
    progressSync.visibility = View.INVISIBLE
    tvStateSync.text = getString(R.string.uploadSuccess)
    // There is no show call here, so the dialog is expected to be open already, as putFileSignedIn
    // leaves it.
    return object : CountDownTimer(2000, 2000) {
        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            dialogSync.dismiss()
        }
    }
        .start()
}
