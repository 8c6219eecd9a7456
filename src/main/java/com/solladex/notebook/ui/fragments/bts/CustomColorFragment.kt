/*
 * Builds the colour sheet and shows its title from the arguments. It then hosts a
 * CustomColorFragmentViewPager child in fragment_container_color, passing the whole arguments
 * Bundle on unchanged. After layout, it reports the root view's pixel size to
 * Common.CURRENT_FRAGMENT, which must already be set when the sheet is created.
 */
package com.solladex.notebook.ui.fragments.bts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.ui.fragments.bts.background.CustomColorFragmentViewPager

/**
 * Colour sheet: KEY_ARGUMENT_TITLE above the colour picker page, which gets the same
 * KEY_ARGUMENT_ACTION and KEY_ARGUMENT_HEX_COLOR and reports through eventColorObject.
 */
class CustomColorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_custom_color, container, false)
        // requireArguments throws IllegalStateException when no Bundle was set; a missing title
        // key gives null, which TextView shows as empty text.
        rootView.findViewById<TextView>(R.id.txt_title_color).text = requireArguments().getString("KEY_ARGUMENT_TITLE")
        val colorPicker = CustomColorFragmentViewPager()
        colorPicker.arguments = arguments
        childFragmentManager.beginTransaction().replace(R.id.fragment_container_color, colorPicker).commit()
        // doOnLayout waits for a measured view, since width and height read before the first
        // layout are 0.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
