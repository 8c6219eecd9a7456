/*
 * Closes NoteListFragment's popup, then swaps a new CustomUiBTSListFragment into the
 * fragment_container_bts child container, replacing whatever it held.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.bts.list.CustomUiBTSListFragment

internal class ColorManualImageClickListener(
    private val fragment: NoteListFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.popupWindow.dismiss()
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_bts, CustomUiBTSListFragment())
            .commit()
    }
}
