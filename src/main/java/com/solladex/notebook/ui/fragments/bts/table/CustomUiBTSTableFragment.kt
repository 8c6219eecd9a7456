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
 * The customise menu of a timetable. Each entry hands its action code to the editor's
 * eventCustomObject: 1 header text colour, 8 cell text colour, 9 cell background colour,
 * 10 border colour, 5 background, 11 contrast.
 */
class CustomUiBTSTableFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_table_custom_ui, container, false)
        mapOf(
            R.id.txt_custom_title_color to Common.ACTION_SET_COLOR_TEXT_TITLE,
            R.id.txt_custom_text_color to Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM,
            R.id.txt_custom_background_color to Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM,
            R.id.txt_custom_border_color to Common.ACTION_SET_BORDER,
            R.id.txt_custom_background to Common.ACTION_SET_BACKGROUND,
            R.id.txt_custom_contrast to Common.ACTION_SET_CONTRAST
        ).forEach { (id, action) ->
            rootView.findViewById<View>(id).setOnClickListener {
                Common.CURRENT_FRAGMENT!!.eventCustomObject(action)
            }
        }
        // The editor expands its bottom sheet to this height.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
