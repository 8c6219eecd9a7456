/*
 * Pairs an integer actionColor with its hexColor string, mirroring eventColorObject's two
 * parameters.
 */
package com.solladex.notebook.sticky

class ColorObject (actionColor: Int, hexColor: String) {
    val actionColor = actionColor
    val hexColor = hexColor
}
