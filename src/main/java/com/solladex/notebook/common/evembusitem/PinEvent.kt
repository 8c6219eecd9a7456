/*
 * Mutable holder for a note's pin and saved flags, its id and its creation time.
 */
package com.solladex.notebook.common.evembusitem

class PinEvent(
    var isPinned: Boolean,
    var isSaved: Boolean,
    var id: Int,
    var timeCreate: Int
)
