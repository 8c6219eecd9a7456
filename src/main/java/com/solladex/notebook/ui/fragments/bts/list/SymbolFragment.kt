/*
 * Builds the checklist symbol sheet: a show-checkbox toggle and a six-column grid of symbols, both
 * seeded from the arguments. Toggling the box and tapping a symbol each report straight to
 * Common.CURRENT_FRAGMENT, and a tap first moves the adapter's highlight. config needs rootView
 * already inflated, and symbolsAdapter exists only once config has run.
 */
package com.solladex.notebook.ui.fragments.bts.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.SymbolsHeaderAdapter
import com.solladex.notebook.common.Common

/**
 * Checklist symbols (Common.LIST_SYMBOL) and the checkbox switch. Reports eventSymbolObject and
 * eventChangeCheckBox to the editor.
 */
class SymbolFragment : Fragment(), SymbolsHeaderAdapter.ClickSymbolListener {
    private lateinit var rootView: View
    /**
     * Holds the highlighted position, which onClickSymbol both reads and rewrites.
     */
    private lateinit var symbolsAdapter: SymbolsHeaderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_bts_list_symbol, container, false)
        config()
        return rootView
    }

    private fun config() {
        val cbShowCheckBox = rootView.findViewById<CheckBox>(R.id.cb_show_check_box)
        // With no arguments Bundle the box starts unchecked. It is set before the listener is
        // attached, so seeding the state never reports a change to the editor.
        cbShowCheckBox.isChecked = arguments?.getBoolean("KEY_ARGUMENT_SHOW_CHECK_BOX") ?: false
        cbShowCheckBox.setOnCheckedChangeListener { _, isChecked ->
            Common.CURRENT_FRAGMENT!!.eventChangeCheckBox(isChecked)
        }
        // A missing position argument highlights position 0.
        symbolsAdapter = SymbolsHeaderAdapter(
            requireContext(),
            arguments?.getInt("KEY_ARGUMENT_POSITION_SYMBOL_SELECTED") ?: 0,
            this
        )
        val rvSymbol = rootView.findViewById<RecyclerView>(R.id.rlv_symbol)
        rvSymbol.layoutManager = GridLayoutManager(context, 6, RecyclerView.VERTICAL, false)
        rvSymbol.adapter = symbolsAdapter
        // The editor opens its bottom sheet when it learns the panel's size.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
    }

    /**
     * Only the old and new cells are redrawn rather than the whole grid. Tapping the selected
     * symbol again notifies the same position twice and still reports it.
     */
    override fun onClickSymbol(position: Int) {
        val oldPosition = symbolsAdapter.positionSelected
        symbolsAdapter.positionSelected = position
        symbolsAdapter.notifyItemChanged(oldPosition)
        symbolsAdapter.notifyItemChanged(position)
        Common.CURRENT_FRAGMENT!!.eventSymbolObject(position)
    }
}
