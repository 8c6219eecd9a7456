/*
 * Opens the sync dialog in its in-progress state, with the upload text, the progress indicator
 * visible and both result icons hidden.
 */
package com.solladex.notebook.ui

import android.view.View
import com.solladex.notebook.R

internal fun MainActivity.putFileSignedIn(activity: MainActivity) {
    tvStateSync.text = getString(R.string.uploadNoteState)
    imgDone.visibility = View.INVISIBLE
    imgError.visibility = View.INVISIBLE
    progressSync.visibility = View.VISIBLE
    dialogSync.show()
}
