/*
 * Mutable holder that pairs a bitmap with text and border color strings, a text size and an
 * integer bitmap type. The single constructor sets every field.
 */
package com.solladex.notebook.common.item

import android.graphics.Bitmap

class InfoBitmapItem {
    var color: String
    var borderColor: String
    var textSize = 0
    var typeBitmap: Int
    var bitmap: Bitmap

    constructor(
        color: String, borderColor: String, textSize: Int,
        typeBitmap: Int, bitmap: Bitmap
    ) {
        this.color = color
        this.borderColor = borderColor
        this.textSize = textSize
        this.typeBitmap = typeBitmap
        this.bitmap = bitmap
    }
}
