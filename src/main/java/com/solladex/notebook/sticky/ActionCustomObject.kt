package com.solladex.notebook.sticky

/**
 * Event Transfer Action Format
 */
class ActionCustomObject (action: Int) {
    /**
     * Set once at construction and never changed; matches the eventCustomObject parameter.
     */
    val action = action
}
