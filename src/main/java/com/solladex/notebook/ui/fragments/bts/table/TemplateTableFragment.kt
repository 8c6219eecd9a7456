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
 * Lists the six templates of Common.TEMPLATES; a pick sends its position and raw file to the
 * editor's eventTemplateObject. The templates carry no light/dark choice, so each is given the
 * light mode, the editor's default.
 */
class TemplateTableFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_table_template, container, false)
        arrayOf(
            R.id.txt_template_1, R.id.txt_template_2, R.id.txt_template_3,
            R.id.txt_template_4, R.id.txt_template_5, R.id.txt_template_6
        ).forEachIndexed { position, id ->
            rootView.findViewById<View>(id).setOnClickListener {
                Common.CURRENT_FRAGMENT!!.eventTemplateObject(true, position, Common.TEMPLATES[position])
            }
        }
        // The editor expands its bottom sheet to this height.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
