package com.solladex.notebook.ui.fragments.bts.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

/**
 * Customise menu of a checklist. Each entry reports its code through eventCustomObject: 1 header
 * colour, 3 text colour, 4 content background, 5 note background, 10 border, 11 contrast.
 */
class CustomUiBTSListFragment : Fragment() {
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_bts_list_custom_ui, container, false)
        action()
        return rootView
    }

    private fun action() {
        mapOf(
            R.id.txt_custom_header_color to Common.ACTION_SET_COLOR_TEXT_TITLE,
            R.id.txt_custom_text_color to Common.ACTION_SET_COLOR_TEXT_CONTENT,
            R.id.txt_custom_content_background to Common.ACTION_SET_COLOR_BG_CONTENT,
            R.id.txt_custom_background to Common.ACTION_SET_BACKGROUND,
            R.id.txt_custom_border_color to Common.ACTION_SET_BORDER,
            R.id.txt_custom_contrast to Common.ACTION_SET_CONTRAST
        ).forEach { (id, action) ->
            rootView.findViewById<View>(id).setOnClickListener {
                Common.CURRENT_FRAGMENT!!.eventCustomObject(action)
            }
        }
        // The editor opens its bottom sheet when it learns the panel's size.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
    }
}
