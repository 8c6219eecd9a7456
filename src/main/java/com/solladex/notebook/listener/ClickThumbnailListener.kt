/*
 * Callback invoked with the background item whose thumbnail was tapped, which may be null.
 */
package com.solladex.notebook.listener

import com.solladex.notebook.common.item.BackgroundItem

interface ClickThumbnailListener {
    fun onThumbnailClick(itemBackground: BackgroundItem?)
}
