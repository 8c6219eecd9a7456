package com.solladex.notebook.common.item

/**
 * Both values are Int; the thumb comes before the content background.
 */
class NoteListThemeItemType2(
    /**
     * @property bgThumb background thumb
     * @property bg background content
     */
    val bgThumb: Int, val bg: Int
)
