/*
 * Holds one entry of a note list. The entry is either a note, with JSON content, type, pin flag,
 * update time, password, column count and name, or an ad slot carrying a native ad view. The first
 * two constructors fill every note field, and the second leaves viewAd null. The third builds an
 * ad entry with zeroed fields, empty strings and type Common.ADS_TYPE.
 */
package com.solladex.notebook.common.item

import com.google.android.gms.ads.nativead.NativeAdView
import com.solladex.notebook.common.Common

/**
 * Note item model
 *
 */
class MyNoteItem {
    var id: Int
    var contentJson: String = ""
    var type: Int
    var pin: Int
    var timeSecondUpdate: Int
    var password: String = ""
    var columnCount: Int
    var name: String = ""
    /**
     * Set only by the first and third constructors; the eight-argument note constructor always
     * leaves it null.
     */
    var viewAd: NativeAdView?

    constructor(
        id: Int, contentJson: String, type: Int, pin: Int, timeSecondUpdate: Int,
        password: String, columnCount: Int, name: String, viewAd: NativeAdView?
    ) {
        this.id = id
        this.contentJson = contentJson
        this.type = type
        this.pin = pin
        this.timeSecondUpdate = timeSecondUpdate
        this.password = password
        this.columnCount = columnCount
        this.name = name
        this.viewAd = viewAd
    }

    constructor(
        id: Int, contentJson: String, type: Int, pin: Int, timeSecondUpdate: Int,
        password: String, columnCount: Int, name: String
    ) {
        this.id = id
        this.contentJson = contentJson
        this.type = type
        this.pin = pin
        this.timeSecondUpdate = timeSecondUpdate
        this.password = password
        this.columnCount = columnCount
        this.name = name
        viewAd = null
    }

    constructor(viewAd: NativeAdView?) {
        id = 0
        // Set to an empty JSON object rather than an empty string, so the content field still
        // holds valid JSON.
        contentJson = "{}"
        type = Common.ADS_TYPE
        pin = 0
        timeSecondUpdate = 0
        password = ""
        columnCount = 6
        name = ""
        this.viewAd = viewAd
    }
}
