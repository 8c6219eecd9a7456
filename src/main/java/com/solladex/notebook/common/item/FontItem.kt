package com.solladex.notebook.common.item

/**
 * font model
 *
 */
class FontItem(val fontId: Int, val fontName: String)
