/*
 * Opens the text size bottom sheet from the note list's popup. It first dismisses the popup, then
 * passes the fragment's current text size and screen width to a new TextSizeBTSFragment as
 * arguments.
 */
package com.solladex.notebook.ui.fragments

import android.os.Bundle
import android.view.View
import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment

internal class OpenTextSizeClickListener(
    private val fragment: NoteListFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        val bundle = Bundle()
        bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", fragment.textSize)
        bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", fragment.widthScreen)
        val textSizeFragment = TextSizeBTSFragment()
        textSizeFragment.arguments = bundle
        // Replace removes any sheet already in the container, so repeated taps still leave one
        // sheet.
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_bts, textSizeFragment)
            .commit()
    }
}
