/*
 * Holds the styled content of a list note: shared colours and text settings, one header, and an
 * ordered list of items.
 */
package com.solladex.notebook.database.itemjson

class NoteListContent (
    val textSize: Int,
    val typeBackground: Int,
    val symbol: String,
    val showCheckBox: Boolean,
    val itemList: ArrayList<ContentItem>,
    val background: String,
    val backgroundContent: String,
    val textColorContent: String,
    val borderColor: String,
    val itemHeader: HeaderItem,
    val contrastColor: String
) {
    /**
     * Item fields are mutable, so an entry can be edited in place inside itemList.
     */
    class ContentItem (
        var content: String,
        var checked: Int,
        var bold: Int,
        var italic: Int
    )

    class HeaderItem (
        var value: String,
        var bold: Int,
        var italic: Int,
        var headerColor: String
    )
}
