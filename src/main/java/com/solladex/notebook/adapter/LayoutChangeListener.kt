/*
 * Callback with a single notification that a layout has changed.
 */
package com.solladex.notebook.adapter

interface LayoutChangeListener {
    fun onLayoutChanged()
}
