package com.solladex.notebook.common.item

/**
 * All six values are Int, so positional calls must keep the documented order or colors and
 * drawables get swapped silently.
 */
class NoteListThemeItemType1(
    /**
     * @property headDrawableThumb background thumb
     * @property bgContentThumb background content image thumb
     * @property bgHeader background header
     * @property bgContent background content
     * @property textHeadColorDefault color text header
     * @property textContentColorDefault color text content
     */
    val headDrawableThumb: Int,
    val bgContentThumb: Int, val bgHeader: Int, val bgContent: Int, val textHeadColorDefault: Int,
    val textContentColorDefault: Int
)
