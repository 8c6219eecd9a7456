package com.solladex.notebook.common.item

/**
 * Save content of item in type list
 *
 */
class ItemContentNoteList(
    val contentItem: String, // content row
    val checked // state check in row
    : Int
)
