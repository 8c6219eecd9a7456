/*
 * Holds one integer type as a read-only value for eventTypeCellObject.
 */
package com.solladex.notebook.sticky

class TypeCellObject (type: Int) {
    val type = type
}
