/*
 * Sets a timetable's column, row and line counts from three horizontal number lists. The counts
 * live in fields shared by all three click handlers. A tap changes one field, redraws all three
 * labels and sends the full triple to Common.CURRENT_FRAGMENT, so the editor always gets the
 * current values of the other two.
 */
package com.solladex.notebook.ui.fragments.bts.table

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.CountColumnRowTableAdapter
import com.solladex.notebook.common.Common

/**
 * Sets the columns (1 to 10, one widget layout each), rows (1 to 10) and text lines per cell
 * (1 to 3, the cells' most) of a timetable. Every pick sends all three counts to the editor's
 * eventEditSizeTableObject.
 */
class SizeTableFragment : Fragment() {
    private var column = 3
    private var row = 3
    private var line = 1
    private lateinit var tvColumn: TextView
    private lateinit var tvRow: TextView
    private lateinit var tvLine: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_table_size, container, false)
        // getInt with the field as default keeps 3, 3 and 1 for any missing key. A null Bundle
        // skips the block altogether.
        arguments?.let {
            column = it.getInt("KEY_ARGUMENT_COUNT_COLUMN", column)
            row = it.getInt("KEY_ARGUMENT_COUNT_ROW", row)
            line = it.getInt("KEY_ARGUMENT_COUNT_LINE", line)
        }
        tvColumn = rootView.findViewById(R.id.txt_count_column)
        tvRow = rootView.findViewById(R.id.txt_count_row)
        tvLine = rootView.findViewById(R.id.txt_count_line)
        // This must follow the three findViewById calls, because showCounts writes to the lateinit
        // labels.
        showCounts()
        setList(rootView.findViewById(R.id.recycler_count_column), 10) { column = it }
        setList(rootView.findViewById(R.id.recycler_count_row), 10) { row = it }
        setList(rootView.findViewById(R.id.recycler_count_line), 3) { line = it }
        // The editor expands its bottom sheet to this height.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }

    private fun showCounts() {
        tvColumn.text = getString(R.string.table_columns, column)
        tvRow.text = getString(R.string.table_rows, row)
        tvLine.text = getString(R.string.table_lines, line)
    }

    // A list of the numbers 1 to max; a tap stores its number through set.
    private fun setList(recyclerView: RecyclerView, max: Int, set: (Int) -> Unit) {
        // For max 3 the labels are "1", "2" and "3".
        val adapter = CountColumnRowTableAdapter(Array(max) { (it + 1).toString() })
        adapter.callback = object : CountColumnRowTableAdapter.Callback {
            override fun onItemClicked(view: View) {
                set(view.findViewById<TextView>(R.id.txt_number).text.toString().toInt())
                showCounts()
                // The argument order is row, column, line, unlike the column, row, line order used
                // elsewhere in this class.
                Common.CURRENT_FRAGMENT!!.eventEditSizeTableObject(row, column, line)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }
}
