/*
 * Handles taps the same way as ColumnRowSizeClickListener, closing the fragment's popup and then
 * showing a SizeTableFragment seeded with the table's current counts.
 */
package com.solladex.notebook.ui.fragments

import android.os.Bundle
import android.view.View

import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.bts.table.SizeTableFragment

internal class ColumnRowSizeClickListener3(private val fragment: TimetableFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {
        fragment.popupWindow.dismiss()

        // Passes the current column, row and line counts so SizeTableFragment starts from the
        // table's existing size.
        val bundle = Bundle()
        bundle.putInt("KEY_ARGUMENT_COUNT_COLUMN", fragment.columnCount)
        bundle.putInt("KEY_ARGUMENT_COUNT_ROW", fragment.rowCount)
        bundle.putInt("KEY_ARGUMENT_COUNT_LINE", fragment.lineCount)
        val sizeFragment = SizeTableFragment()
        sizeFragment.arguments = bundle
        // The replace call swaps out whatever child fragment holds R.id.fragment_container_bts.
        // The commit is scheduled rather than immediate, and the change is not added to the back
        // stack.
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_bts, sizeFragment).commit()
    }
}
