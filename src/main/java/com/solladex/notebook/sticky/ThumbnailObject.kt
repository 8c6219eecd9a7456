/*
 * Wraps a BackgroundItem as one read-only value, matching eventThumbnailObject's parameter.
 */
package com.solladex.notebook.sticky

import com.solladex.notebook.common.item.BackgroundItem

class ThumbnailObject (itemBackground: BackgroundItem) {
    val itemBackground = itemBackground
}
