/*
 * Lets the user pick a colour in two ways: by dragging four linked hue, saturation, lightness and
 * alpha seek bars, or by tapping a swatch from Common.LIST_COLOR_MATERIAL. Each chosen colour goes
 * to Common.CURRENT_FRAGMENT.eventColorObject together with the action code. onCreateView calls
 * config, which reads the arguments, joins the seek bars in one PickerGroup, seeds them with the
 * starting colour and fills the swatch grid. A swatch tap only sets the group's colour, so both
 * paths reach the group listener, which formats the colour as hex and hands it to the debounced
 * updateColor.
 */
package com.solladex.notebook.ui.fragments.bts.background

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import codes.side.andcolorpicker.alpha.HSLAlphaColorPickerSeekBar
import codes.side.andcolorpicker.converter.bInt
import codes.side.andcolorpicker.converter.gInt
import codes.side.andcolorpicker.converter.rInt
import codes.side.andcolorpicker.converter.setFromColorInt
import codes.side.andcolorpicker.group.PickerGroup
import codes.side.andcolorpicker.group.registerPickers
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar

import com.solladex.notebook.R
import com.solladex.notebook.adapter.MaterialColorAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils

class CustomColorFragmentViewPager : Fragment(), MaterialColorAdapter.ClickColorListener {
    private lateinit var recyclerViewColor: RecyclerView
    private lateinit var adapterColorMaterial: MaterialColorAdapter
    lateinit var rootView: View
    /**
     * Passed unchanged with every colour to eventColorObject, and stays 0 when the arguments give
     * none.
     */
    private var action = 0
    private var hexColor = "#FF000000"
    /**
     * Replaced in config, so each inflated view gets a fresh group that holds only its own four
     * seek bars.
     */
    private var group: PickerGroup<IntegerHSLColor> = PickerGroup()
    private var stateStart = true
    private lateinit var sbHue : HSLColorPickerSeekBar
    private lateinit var sbSaturation : HSLColorPickerSeekBar
    private lateinit var sbLightness : HSLColorPickerSeekBar
    private lateinit var sbAlpha : HSLAlphaColorPickerSeekBar
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only a placeholder for removeCallbacks; updateColor replaces it before anything is posted.
     */
    var updateColorRunnable: Runnable = Runnable {
        Utils.LogD("update")
        Common.CURRENT_FRAGMENT!!.eventColorObject(action, hexColor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = layoutInflater.inflate(R.layout.fragment_viewpager_bts_custom_color, container, false)
        config()
        return rootView
    }

    private fun config() {
        if (arguments != null) {
            action = requireArguments().getInt("KEY_ARGUMENT_ACTION", 0)
            hexColor = requireArguments().getString("KEY_ARGUMENT_HEX_COLOR", "#FF000000")
        }

        recyclerViewColor = rootView.findViewById(R.id.recyclerview_color)
        sbHue = rootView.findViewById(R.id.hueSeekBar)
        sbSaturation = rootView.findViewById(R.id.saturationSeekBar)
        sbLightness = rootView.findViewById(R.id.lightnessSeekBar)
        sbAlpha = rootView.findViewById(R.id.alphaSeekBar)
        group = PickerGroup()
        group.registerPickers(sbHue, sbSaturation, sbLightness, sbAlpha)
        group.addListener(object : HSLColorPickerSeekBar.DefaultOnColorPickListener() {
            override fun onColorChanged(picker: ColorSeekBar<IntegerHSLColor>, color: IntegerHSLColor, value: Int) {
                // Each channel is written as two lowercase hex digits in alpha, red, green, blue
                // order, so alpha 255, red 51, green 102, blue 204 gives "#ff3366cc".
                val hexColor = String.format("#%02x%02x%02x%02x", color.intA, color.rInt, color.gInt, color.bInt)
                // The first change comes from setting the initial color and is not reported
                if (stateStart){
                    stateStart = false
                } else{
                    updateColor(action,hexColor)
                }
            }
        })

        // hexColor has the form #AARRGGBB; with none, nothing is set and the first change is the user's
        if (hexColor.isNotEmpty()){
            val a = hexColor.substring(1,3)
            val r = hexColor.substring(3,5)
            val g = hexColor.substring(5,7)
            val b = hexColor.substring(7,9)
            val color = IntegerHSLColor()
            // Integer.decode reads the "0x" prefix as hex, so "FF" becomes 255 and "CC" becomes
            // 204, and Color.argb then packs the four channels into one int.
            color.setFromColorInt(android.graphics.Color.argb(Integer.decode("0x$a"), Integer.decode("0x$r"), Integer.decode("0x$g"), Integer.decode("0x$b")))
            // Called after the listener is added, so this first change is the one stateStart
            // swallows, also when the view is made again after the user changed the colour.
            stateStart = true
            group.setColor(color)
        } else stateStart = false

        // Swatch taps come back to onColorClick on this fragment, which is passed as the click
        // listener.
        adapterColorMaterial = MaterialColorAdapter(requireContext(), Common.LIST_COLOR_MATERIAL.size, this)
        // Lays the swatches out in two rows that scroll sideways.
        val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false)
        recyclerViewColor.layoutManager= gridLayoutManager
        recyclerViewColor.adapter = adapterColorMaterial
    }


    // Debounces color updates: only the last change within 70 ms is delivered
    private fun updateColor(action: Int, color: String) {
        // Drops the post that is still pending, if any, so a fast drag sends only its final
        // colour.
        handler.removeCallbacks(updateColorRunnable)
        // The new runnable captures this call's action and colour, and the main-looper handler
        // runs it on the main thread.
        updateColorRunnable = Runnable {
            Utils.LogD("update $color")
            Common.CURRENT_FRAGMENT!!.eventColorObject(action, color)
        }
        handler.postDelayed(updateColorRunnable, 70)
    }

    override fun onColorClick(position: Int) {
        adapterColorMaterial.colorSelected = position
        // Rebinds all items so they are drawn with the new colorSelected value.
        adapterColorMaterial.notifyDataSetChanged()

        // Parsed the same way as the starting colour in config, from the two-digit alpha, red,
        // green and blue pairs after the leading character.
        val color = Common.LIST_COLOR_MATERIAL[position]
        val a = color.substring(1,3)
        val r = color.substring(3,5)
        val g = color.substring(5,7)
        val b = color.substring(7,9)
        val pickedColor = IntegerHSLColor()
        pickedColor.setFromColorInt(android.graphics.Color.argb(Integer.decode("0x$a"), Integer.decode("0x$r"), Integer.decode("0x$g"), Integer.decode("0x$b")))
        // Moves all four seek bars together, and the group listener then passes the colour on to
        // updateColor just as a drag would.
        group.setColor(pickedColor)
    }
}
