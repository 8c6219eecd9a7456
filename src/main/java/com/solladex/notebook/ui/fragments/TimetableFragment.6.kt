package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem

class TimetableFragment : BaseFragment(),
    TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {
    private lateinit var timetableAdapter: TimetableAdapter
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private lateinit var dialogSetTypeItem: Dialog
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var imgSave: ImageView
    private lateinit var layoutItem1: LinearLayout
    private lateinit var layoutItem2: LinearLayout
    private lateinit var layoutManagerCreateImg: GridLayoutManager
    private var widthNote = 0
    var widthScreen = 0

    private var lineCount = 1
    private var typeBorder = 1

    var rowCount = 3

    var columnCount = 3

    private val arrayListTimetableTemplates = ArrayList<TimetableColumn>()

    /**
     * Resizes the column-major table to columnCount columns by rowCount rows, copying styles from
     * the templates with empty text. Requires at least one column and at least as many template
     * columns as columnCount.
     */
    private fun actionChangeSizeTable() {
        if (columnCount > arrayListTimetable.size) {
            val columnSize = arrayListTimetable.size
            // This local shadows the field: it is the current row count of column 0, so new
            // columns match the existing height before rows are resized.
            val rowCount = arrayListTimetable[0].listTimetableItem.size
            // Appends columnCount - columnSize columns; new column i copies its styles from
            // template column i + columnSize.
            for (i in 0..columnCount - 1 - columnSize) {
                val item = ArrayList<TimetableItem>()
                for (j in 0..<rowCount) {
                    if (j < arrayListTimetableTemplates[0].listTimetableItem.size)
                        item.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[i + columnSize].listTimetableItem[j]).textColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).backgroundColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).bold,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).italic, 1,1,

                            )
                        )
                    else
                    {
                        // Past the end of the template, cycle through its items while skipping the first one
                        var colPos = ((j % arrayListTimetableTemplates[i].listTimetableItem.size) +1)
                        // Keeps the index within 1..size-1. For example, with 4 template rows, j =
                        // 4 gives 1 and j = 7 gives 4, which wraps to 1.
                        if (colPos == arrayListTimetableTemplates[i].listTimetableItem.size) colPos = (colPos% arrayListTimetableTemplates[i].listTimetableItem.size) +1
                        item.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[i + columnSize].listTimetableItem[colPos]).textColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[colPos]).backgroundColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[colPos]).bold,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[colPos]).italic, 1,1
                            )
                        )
                    }
                }
                arrayListTimetable.add(TimetableColumn(item))
            }
        } else {
            if (columnCount < arrayListTimetable.size) {
                // Drops size - columnCount columns from the end, so the leftmost columns keep
                // their content.
                for (i in 0..arrayListTimetable.size - 1 - columnCount) {
                    arrayListTimetable.removeAt(arrayListTimetable.size - 1)
                }
            }
        }

        // Here rowCount is the field again. This runs after the column step, so every column,
        // including the new ones, starts at the same height as column 0.
        if (rowCount > arrayListTimetable[0].listTimetableItem.size) {
            val sizeDefault = arrayListTimetable[0].listTimetableItem.size
            for (j in arrayListTimetable.indices) {
                val listTimetableItems = arrayListTimetable[j].listTimetableItem
                // Column j takes its styles from template column j, so the templates must have at
                // least as many columns as the table.
                for (i in 0..rowCount - 1 - sizeDefault) {
                    if ((i + sizeDefault) < arrayListTimetableTemplates[0].listTimetableItem.size) {
                        listTimetableItems.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).textColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).backgroundColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).bold,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).italic, 1,1
                            )
                        )
                    } else
                    {
                        // Past the end of the template, cycle through its items while skipping the first one
                        var rowPos = (((i+sizeDefault) % arrayListTimetableTemplates[j].listTimetableItem.size) +1)
                        if (rowPos == arrayListTimetableTemplates[j].listTimetableItem.size) rowPos =(rowPos % arrayListTimetableTemplates[j].listTimetableItem.size) +1
                        listTimetableItems.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).textColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).backgroundColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).bold,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).italic, 1,1
                            )
                        )
                    }
                }
            }
        }

        if (rowCount < arrayListTimetable[0].listTimetableItem.size) {
            val sizeDefault = arrayListTimetable[0].listTimetableItem.size
            for (j in arrayListTimetable.indices) {
                val listTimetableItems = arrayListTimetable[j].listTimetableItem
                for (i in 0..sizeDefault - 1 - rowCount) {
                    // Trims rows from the bottom of every column.
                    listTimetableItems.removeAt(listTimetableItems.size - 1)
                }
            }
        }

        // Both grids must use the same span as the column count, or cells wrap onto the wrong
        // rows.
        gridLayoutManager.spanCount = columnCount
        layoutManagerCreateImg.spanCount = columnCount
        // Division binds before the minus one: with widthNote 1000 and 3 columns, this gives 968 /
        // 3 - 1 = 321.
        timetableAdapter.setWidth((widthNote - 32) / columnCount-1)
        timetableAdapter.setLine(lineCount)
        timetableAdapter.notifyDataSetChanged()

    }

    private fun configDialogTypeItem() {
        // The width is read from widthScreen now, so that value must be set before this is called.
        dialogSetTypeItem = Dialog(requireContext())
        dialogSetTypeItem.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSetTypeItem.setContentView(R.layout.dialog_set_type_item_timetable)
        dialogSetTypeItem.window?.setLayout(
            (widthScreen * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogSetTypeItem.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutItem1 = dialogSetTypeItem.findViewById(R.id.layout_item_timetable_1)
        layoutItem2 = dialogSetTypeItem.findViewById(R.id.layout_item_timetable_2)

        layoutItem1.setOnClickListener {
            // Picking the type already in use only closes the dialog.
            if (typeBorder != 1) {
                timetableAdapter.setTypeItem(1)
                typeBorder = 1
                timetableAdapter.notifyDataSetChanged()

                // State 3 moves back to 2 when the border type changes, and the save icon is
                // tinted to match.
                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    ImageViewCompat.setImageTintList(
                        imgSave,
                        context?.let { it1 ->
                            ContextCompat.getColorStateList(
                                it1,
                                R.color.black86
                            )
                        }
                    )
                }
            }
            dialogSetTypeItem.dismiss()
        }

        layoutItem2.setOnClickListener {
            if (typeBorder != 2) {
                timetableAdapter.setTypeItem(2)
                typeBorder = 2
                timetableAdapter.notifyDataSetChanged()

                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    ImageViewCompat.setImageTintList(
                        imgSave,
                        context?.let { it1 ->
                            ContextCompat.getColorStateList(
                                it1,
                                R.color.black86
                            )
                        }
                    )
                }
            }
            dialogSetTypeItem.dismiss()
        }
    }

    companion object {
        /**
         * Held in the companion object, so this value is shared by every instance of the fragment
         * and outlives any single one.
         */
        private var noteStatusToSave = 1
    }
}
