// Stand-in for codes.side.andcolorpicker.group.PickerGroup and registerPickers (andcolorpicker, not
// served here), written from the app's callers: the pickers of a group share one colour; a change on
// any of them, or setColor, reaches the group's listeners once.
package codes.side.andcolorpicker.group

import codes.side.andcolorpicker.view.picker.ColorSeekBar

class PickerGroup<C> {
    private val pickers = mutableListOf<ColorSeekBar<C>>()
    private val listeners = mutableListOf<ColorSeekBar.OnColorPickListener<C>>()

    private val relay = object : ColorSeekBar.OnColorPickListener<C> {
        override fun onColorChanged(picker: ColorSeekBar<C>, color: C, value: Int) {
            pickers.filter { it !== picker }.forEach { it.showColor(color) }
            listeners.forEach { it.onColorChanged(picker, color, value) }
        }
    }

    fun registerPicker(picker: ColorSeekBar<C>) {
        pickers += picker
        picker.addListener(relay)
    }

    fun addListener(listener: ColorSeekBar.OnColorPickListener<C>) {
        listeners += listener
    }

    fun setColor(color: C) {
        pickers.forEach { it.showColor(color) }
        val first = pickers.firstOrNull() ?: return
        listeners.forEach { it.onColorChanged(first, first.pickedColor, first.progress) }
    }
}

fun <C> PickerGroup<C>.registerPickers(vararg pickers: ColorSeekBar<C>) {
    pickers.forEach { registerPicker(it) }
}
