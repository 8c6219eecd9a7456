// Stand-in for codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar (andcolorpicker, not served here),
// written from the app's callers: picks the hue (0..360), saturation or lightness (0..100) of an
// IntegerHSLColor. The layout chooses which with app:hslMode="hue|saturation|lightness" (an enum
// attr 0|1|2 the app's resources declare); hue when it is absent.
package codes.side.andcolorpicker.hsl

import android.content.Context
import android.util.AttributeSet
import codes.side.andcolorpicker.converter.rgbInt
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar

class HSLColorPickerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ColorSeekBar<IntegerHSLColor>(context, attrs) {

    enum class Mode(val max: Int) { MODE_HUE(360), MODE_SATURATION(100), MODE_LIGHTNESS(100) }

    open class DefaultOnColorPickListener : ColorSeekBar.OnColorPickListener<IntegerHSLColor> {
        override fun onColorChanged(picker: ColorSeekBar<IntegerHSLColor>, color: IntegerHSLColor, value: Int) {}
    }

    override val pickedColor = IntegerHSLColor()

    var mode: Mode = Mode.MODE_HUE
        set(value) {
            field = value
            max = value.max
            refresh()
        }

    init {
        val attr = context.resources.getIdentifier("hslMode", "attr", context.packageName)
        var index = 0
        if (attr != 0 && attrs != null) {
            val a = context.obtainStyledAttributes(attrs, intArrayOf(attr))
            index = a.getInt(0, 0)
            a.recycle()
        }
        mode = Mode.values()[index]
    }

    override fun readValue() = when (mode) {
        Mode.MODE_HUE -> pickedColor.intH
        Mode.MODE_SATURATION -> pickedColor.intS
        Mode.MODE_LIGHTNESS -> pickedColor.intL
    }

    override fun writeValue(value: Int) = when (mode) {
        Mode.MODE_HUE -> pickedColor.intH = value
        Mode.MODE_SATURATION -> pickedColor.intS = value
        Mode.MODE_LIGHTNESS -> pickedColor.intL = value
    }

    override fun copyFrom(color: IntegerHSLColor) = pickedColor.copyFrom(color)

    override fun trackColors(): IntArray {
        val c = pickedColor
        fun hsl(h: Int, s: Int, l: Int) = IntegerHSLColor().apply { intH = h; intS = s; intL = l }.rgbInt()
        return when (mode) {
            Mode.MODE_HUE -> IntArray(7) { hsl(it * 60, 100, 50) }
            Mode.MODE_SATURATION -> intArrayOf(hsl(c.intH, 0, c.intL), hsl(c.intH, 100, c.intL))
            Mode.MODE_LIGHTNESS -> intArrayOf(hsl(c.intH, c.intS, 0), hsl(c.intH, c.intS, 50), hsl(c.intH, c.intS, 100))
        }
    }
}
