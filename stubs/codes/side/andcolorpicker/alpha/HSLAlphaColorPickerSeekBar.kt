// Stand-in for codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar (andcolorpicker, not served
// here), written from the app's callers: picks the alpha (0..255) of an IntegerHSLColor.
package codes.side.andcolorpicker.alpha

import android.content.Context
import android.util.AttributeSet
import androidx.core.graphics.ColorUtils
import codes.side.andcolorpicker.converter.rgbInt
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar

class HSLAlphaColorPickerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ColorSeekBar<IntegerHSLColor>(context, attrs) {

    override val pickedColor = IntegerHSLColor()

    init {
        max = 255
        refresh()
    }

    override fun readValue() = pickedColor.intA

    override fun writeValue(value: Int) {
        pickedColor.intA = value
    }

    override fun copyFrom(color: IntegerHSLColor) = pickedColor.copyFrom(color)

    override fun trackColors(): IntArray {
        val rgb = pickedColor.rgbInt()
        return intArrayOf(ColorUtils.setAlphaComponent(rgb, 0), rgb)
    }
}
