package com.solladex.notebook.ui.fragments.bts.table

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

/**
 * Picks the cell type of a timetable: 1 separate rounded cells, 2 cells joined into columns.
 */
class TypeCellTableFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_table_type_cell, container, false)
        rootView.findViewById<View>(R.id.txt_type_cell_1).setOnClickListener {
            Common.CURRENT_FRAGMENT!!.eventTypeCellObject(1)
        }
        rootView.findViewById<View>(R.id.txt_type_cell_2).setOnClickListener {
            Common.CURRENT_FRAGMENT!!.eventTypeCellObject(2)
        }
        // The editor expands its bottom sheet to this height.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
