/*
 * Declares twelve callbacks for passing widget changes as plain values. Most take exactly the
 * fields of a holder class in this package, such as ColorObject, TemplateObject or ContrastObject,
 * so an implementer can unpack a holder straight into the matching call.
 */
package com.solladex.notebook.sticky

import com.solladex.notebook.common.item.BackgroundItem

/**
 * Used for communicating changes to widgets
 */
interface EventChangeWidget {
    fun eventChangeCheckBox(isChecked: Boolean)
    /**
     * Takes four values at once, unlike the single-holder callbacks around it.
     */
    fun eventPin(isPinned: Boolean, isSaved: Boolean, id: Int, timeCreate: Int)
    fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int)
    fun eventColorObject(actionColor: Int, hexColor: String)
    fun eventSizeBottomObject(width: Int, height: Int)
    fun eventTextSizeObject(textSize: Int)
    fun eventSymbolObject(position: Int)
    fun eventThumbnailObject(itemBackground: BackgroundItem)
    fun eventTypeCellObject(type: Int)
    fun eventEditSizeTableObject(row: Int, column: Int, line: Int)
    fun eventCustomObject(action: Int)
    fun eventContrastObject(progress: Int)
}
