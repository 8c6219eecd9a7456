/*
 * Holds one integer textSize as a read-only value for eventTextSizeObject.
 */
package com.solladex.notebook.sticky

class TextSizeObject (textSize: Int) {
    val textSize = textSize

}
