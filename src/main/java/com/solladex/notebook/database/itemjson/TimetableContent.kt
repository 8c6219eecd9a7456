package com.solladex.notebook.database.itemjson

import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem

/**
 * Nothing here checks countColumn against columnList's size.
 */
class TimetableContent (
    val textSize: Int,
    val typeBackground: Int,
    val background: String,
    val typeBorder: Int,
    val borderColor: String,
    val countColumn: Int,
    val columnList: ArrayList<TimetableColumn>,
    val itemHeader: TimetableItem,
    val align: Int,
    val template: Int,
    val contrastColor: String,
    val lineCount: Int,
    val itemHeight: Int,
    val notePictureName: String
)
