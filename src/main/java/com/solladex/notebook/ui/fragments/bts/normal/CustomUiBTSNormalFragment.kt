/*
 * Builds the customise menu for normal notes. Each of the three entries sends one action code to
 * Common.CURRENT_FRAGMENT's eventCustomObject, and the laid-out panel size is sent to the same
 * fragment once layout has run.
 */
package com.solladex.notebook.ui.fragments.bts.normal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

/**
 * Customise menu of the normal note editor. Each entry asks the editor, through
 * eventCustomObject, for its sheet: 4 background, 6 text colour, 11 contrast.
 */
class CustomUiBTSNormalFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_custom_ui_normal, container, false)
        rootView.findViewById<View>(R.id.txt_custom_background).setOnClickListener {
            // Background and text colour send the bare codes 4 and 6, while contrast uses the
            // named Common constant, so the editor's handling of 4 and 6 has to match these
            // literals.
            Common.CURRENT_FRAGMENT!!.eventCustomObject(4)
        }
        rootView.findViewById<View>(R.id.txt_custom_text_color).setOnClickListener {
            Common.CURRENT_FRAGMENT!!.eventCustomObject(6)
        }
        rootView.findViewById<View>(R.id.txt_custom_contrast).setOnClickListener {
            Common.CURRENT_FRAGMENT!!.eventCustomObject(Common.ACTION_SET_CONTRAST)
        }
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
