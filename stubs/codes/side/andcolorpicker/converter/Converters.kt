// Stand-in for the converters of andcolorpicker (codes.side.andcolorpicker.converter: rInt, gInt,
// bInt, setFromColorInt; not served here), written from the app's callers: IntegerHSLColor to and
// from colour ints, through androidx.core's ColorUtils.
package codes.side.andcolorpicker.converter

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import codes.side.andcolorpicker.model.IntegerHSLColor
import kotlin.math.roundToInt

/** The opaque colour int of the hue, saturation and lightness. */
internal fun IntegerHSLColor.rgbInt(): Int =
    ColorUtils.HSLToColor(floatArrayOf((intH % 360).toFloat(), intS / 100f, intL / 100f))

val IntegerHSLColor.rInt: Int
    get() = Color.red(rgbInt())

val IntegerHSLColor.gInt: Int
    get() = Color.green(rgbInt())

val IntegerHSLColor.bInt: Int
    get() = Color.blue(rgbInt())

fun IntegerHSLColor.setFromColorInt(color: Int) {
    val hsl = FloatArray(3)
    ColorUtils.colorToHSL(color, hsl)
    intH = hsl[0].roundToInt() % 360
    intS = (hsl[1] * 100).roundToInt()
    intL = (hsl[2] * 100).roundToInt()
    intA = Color.alpha(color)
}
