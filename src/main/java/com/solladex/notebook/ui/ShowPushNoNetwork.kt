/*
 * Shows the same no-network error in the sync dialog: error icon, hidden progress, message, then
 * an automatic dismiss after two seconds.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.putFileOffline(activity: MainActivity): CountDownTimer? {
    imgDone.visibility = View.INVISIBLE
    imgError.visibility = View.VISIBLE
    progressSync.visibility = View.INVISIBLE
    tvStateSync.text = getString(R.string.noNetWork)
    dialogSync.show()
    // onTick is left empty, so only the dismiss in onFinish has an effect.
    return object : CountDownTimer(2000, 2000) {
        override fun onTick(p0: Long) {
        }

        override fun onFinish() {
            dialogSync.dismiss()
        }
    }.start()
}
