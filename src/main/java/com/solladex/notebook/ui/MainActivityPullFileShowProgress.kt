/*
 * Puts the sync dialog into its downloading state, with only the progress spinner visible, and
 * then shows it.
 */
package com.solladex.notebook.ui

import android.view.View

import com.solladex.notebook.R

internal fun MainActivity.pullFileSignedIn(activity: MainActivity) {
    tvStateSync.setText(getString(R.string.downloadNoteState))
    imgDone.setVisibility(View.INVISIBLE)
    imgError.setVisibility(View.INVISIBLE)
    progressSync.setVisibility(View.VISIBLE)
    dialogSync.show()
}
