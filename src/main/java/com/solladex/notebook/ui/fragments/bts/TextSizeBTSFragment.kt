/*
 * Shows a vertical list of text sizes from SizeTextAdapter and scrolls it so the current size is
 * in view. Each size the adapter reports through onSizeChange goes straight on to
 * Common.CURRENT_FRAGMENT, and the laid-out panel size is reported to the same fragment once
 * layout has run.
 */
package com.solladex.notebook.ui.fragments.bts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.SizeTextAdapter
import com.solladex.notebook.common.Common

/**
 * Bottom-sheet list of text sizes. Reads KEY_ARGUMENT_TEXT_SIZE and reports the picked size to
 * Common.CURRENT_FRAGMENT.
 */
class TextSizeBTSFragment : Fragment(), SizeTextAdapter.OnClickChangeSizeListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_text_size, container, false)
        val rvSize = rootView.findViewById<RecyclerView>(R.id.rlv_text_size)
        rvSize.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvSize.adapter = SizeTextAdapter(requireContext(), this)
        // SizeTextAdapter starts at 6 sp.
        rvSize.scrollToPosition(requireArguments().getInt("KEY_ARGUMENT_TEXT_SIZE") - 6)
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }

    /**
     * SizeTextAdapter calls this with the picked size, which is passed on unchanged with no range
     * check here.
     */
    override fun onSizeChange(value: Int) {
        Common.CURRENT_FRAGMENT!!.eventTextSizeObject(value)
    }
}
