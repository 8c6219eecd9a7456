/*
 * Shows the sync dialog in its error state with the no-network text, and closes it automatically
 * after two seconds.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.pullFileOffline(activity: MainActivity): CountDownTimer? {
    imgDone.visibility = View.INVISIBLE
    imgError.visibility = View.VISIBLE
    progressSync.visibility = View.INVISIBLE
    tvStateSync.text = getString(R.string.noNetWork)
    dialogSync.show()
    // The started timer is returned so the caller can cancel it before the dismiss fires.
    return object : CountDownTimer(2000, 2000) {
        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            dialogSync.dismiss()
        }
    }
        .start()
}
