/*
 * Declares an interface with no members, so implementers must provide nothing.
 */
package com.solladex.notebook.widget

interface WidgetEvent {
}
