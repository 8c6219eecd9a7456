/*
 * Holds one checkbox state as a read-only Boolean, matching eventChangeCheckBox's argument.
 */
package com.solladex.notebook.sticky

class ChangeCheckBoxEvent (isChecked: Boolean) {
    val isChecked = isChecked
}
