/*
 * Holds the text of a plain note together with its colours, size, alignment and background
 * styling.
 */
package com.solladex.notebook.database.itemjson

class NoteNormalContent (
    val content: String,
    val backgroundColor: String,
    val sizeText: Int,
    val textColor: String,
    val bold: Int,
    val italic: Int,
    val align: Int,
    val typeBackground: Int,
    val linkBackground: String,
    val contrastColor: String
)
