/*
 * Groups a lightMode flag with templatePosition and rawFile integers, mirroring
 * eventTemplateObject's parameters.
 */
package com.solladex.notebook.sticky

class TemplateObject (lightMode: Boolean, templatePosition: Int, rawFile: Int) {
    val lightMode = lightMode
    val templatePosition = templatePosition
    val rawFile = rawFile
}
