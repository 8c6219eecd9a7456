/*
 * Answers ad click and close callbacks by doing nothing.
 */
package com.solladex.notebook.ui.fragments

import com.solladex.notebook.ads.ClickAdListener

class NoteListAdListener : ClickAdListener {
    override fun onClickAd() {
    }

    override fun onCloseAd() {
    }
}
