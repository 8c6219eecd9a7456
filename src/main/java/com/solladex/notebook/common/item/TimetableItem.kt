package com.solladex.notebook.common.item

/**
 * Class dành cho con item chứa param cần thiết
 *
 */
class TimetableItem {
    // Giá trị để hiện ở timetable
    var value: String

    // Font Color
    var textColor: String

    // Background Color
    var backgroundColor: String
    var bold // 0 - no bold; 1 - bold
            : Int
    var italic // 0 - no italic; 1 - italic
            : Int
    /**
     * Stored as an Int flag like bold and italic, while isCustom is a Boolean.
     */
    var isDefaultTextColor // option lấy text color tại app để tương thích nhiều theme
            : Int
    var isDefaultBackgroundColor // option lấy background color tại app để
            : Int
    /**
     * Stays false with the seven-argument constructor; only the eight-argument one sets it.
     */
    var isCustom = false

    constructor(
        value: String, textColor: String, backgroundColor: String, bold: Int, italic: Int,
        isDefaultTextColor: Int, isDefaultBackgroundColor: Int, isCustom: Boolean
    ) {
        this.value = value
        this.textColor = textColor
        this.backgroundColor = backgroundColor
        this.bold = bold
        this.italic = italic
        this.isDefaultTextColor = isDefaultTextColor
        this.isDefaultBackgroundColor = isDefaultBackgroundColor
        this.isCustom = isCustom
    }

    /**
     * Same as the first constructor, except that isCustom keeps its false default.
     */
    constructor(
        value: String, textColor: String, backgroundColor: String, bold: Int, italic: Int,
        isDefaultTextColor: Int, isDefaultBackgroundColor: Int
    ) {
        this.value = value
        this.textColor = textColor
        this.backgroundColor = backgroundColor
        this.bold = bold
        this.italic = italic
        this.isDefaultTextColor = isDefaultTextColor
        this.isDefaultBackgroundColor = isDefaultBackgroundColor
    }
}
