/*
 * Closes NoteListFragment's popup and opens a new SymbolFragment in fragment_container_bts, giving
 * it the fragment's positionSymbolSelected and showCheckBox as arguments.
 */
package com.solladex.notebook.ui.fragments

import android.os.Bundle
import android.view.View
import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.bts.list.SymbolFragment

internal class SymbolManualImageClickListener(
    private val fragment: NoteListFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        val bundle = Bundle()
        // Both values are copied at click time; later changes in NoteListFragment do not reach
        // this SymbolFragment.
        bundle.putInt("KEY_ARGUMENT_POSITION_SYMBOL_SELECTED", fragment.positionSymbolSelected)
        bundle.putBoolean("KEY_ARGUMENT_SHOW_CHECK_BOX", fragment.showCheckBox)
        val symbolFragment = SymbolFragment()
        symbolFragment.arguments = bundle
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_bts, symbolFragment)
            .commit()
    }
}
