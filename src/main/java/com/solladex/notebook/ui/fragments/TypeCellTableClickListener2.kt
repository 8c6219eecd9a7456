/*
 * On tap, closes the fragment's popup and replaces whatever is in R.id.fragment_container_bts with
 * a new TypeCellTableFragment that gets no arguments.
 */
package com.solladex.notebook.ui.fragments

import android.view.View

import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.bts.table.TypeCellTableFragment

internal class TypeCellTableClickListener2(private val fragment: TimetableFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {
        fragment.popupWindow.dismiss()
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_bts, TypeCellTableFragment()).commit()
    }
}
