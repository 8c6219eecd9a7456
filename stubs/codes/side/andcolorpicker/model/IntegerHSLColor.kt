// Stand-in for codes.side.andcolorpicker.model.IntegerHSLColor (andcolorpicker, not served here),
// written from the app's callers: a colour as whole hue (0..360), saturation and lightness
// (0..100) and alpha (0..255).
package codes.side.andcolorpicker.model

class IntegerHSLColor {
    var intH = 0
    var intS = 100
    var intL = 50
    var intA = 255

    internal fun copyFrom(other: IntegerHSLColor) {
        intH = other.intH
        intS = other.intS
        intL = other.intL
        intA = other.intA
    }
}
