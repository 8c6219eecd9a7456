package com.solladex.notebook.common.item

/**
 * @property nameTheme is a type of  theme . ex: [R.string.theme_super_normal_free_1]
 * @property colorTheme the color of background. ex: [R.color.color_super_normal_content_1]
 */
class NormalNoteThemeItem(val nameTheme: Int, val colorTheme: Int)
