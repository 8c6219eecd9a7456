/*
 * Mutable holder that pairs a bitmap with a background color string and an integer bitmap type.
 */
package com.solladex.notebook.common.item

import android.graphics.Bitmap

class BitmapIndexItem {
    var backgroundColor: String
    var typeBitmap = 0
    var bm: Bitmap

    constructor(backgroundColor: String, typeBitmap: Int, bm: Bitmap) {
        this.backgroundColor = backgroundColor
        this.typeBitmap = typeBitmap
        this.bm = bm
    }
}
