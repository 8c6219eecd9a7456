/*
 * Turns the saved overlay colour back into a seek-bar position, sends each later progress value to
 * Common.CURRENT_FRAGMENT.eventContrastObject, and reports the sheet's size once it is laid out.
 */
package com.solladex.notebook.ui.fragments.bts

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

/**
 * Contrast sheet: a 0..510 bar, 255 for no overlay. KEY_ARGUMENT_CONTRAST is the overlay colour
 * the editors build from it: "#(255-v)000000" below 255, "#(v-255)FFFFFF" from 255 up.
 */
class BackgroundContrastFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_contrast, container, false)
        // Without the argument the default is transparent white: red 255, alpha 0, so the bar
        // starts at 255 + 0 = 255.
        val color = Color.parseColor(requireArguments().getString("KEY_ARGUMENT_CONTRAST", "#00FFFFFF"))
        val sbContrast = rootView.findViewById<SeekBar>(R.id.sb_contrast)
        // Red 0 marks a black overlay below 255, anything else a white one above it. Example:
        // "#40000000" gives 255 - 64 = 191, while "#40FFFFFF" gives 255 + 64 = 319.
        sbContrast.progress = if (Color.red(color) == 0) 255 - Color.alpha(color) else 255 + Color.alpha(color)
        // The listener is attached after the initial progress is set, so that starting value is
        // not sent back to the editor.
        sbContrast.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Called for every change during a drag, not only when it ends; CURRENT_FRAGMENT
                // must be non-null or the !! throws.
                Common.CURRENT_FRAGMENT!!.eventContrastObject(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Reports the laid-out width and height once; the same non-null rule for CURRENT_FRAGMENT
        // applies.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
