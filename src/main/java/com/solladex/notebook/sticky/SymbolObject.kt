/*
 * Holds one integer position as a read-only value, matching eventSymbolObject's parameter.
 */
package com.solladex.notebook.sticky

class SymbolObject (position: Int) {
    val position = position
}
