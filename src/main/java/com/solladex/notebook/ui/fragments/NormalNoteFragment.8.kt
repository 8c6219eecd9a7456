package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.solladex.notebook.R
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {

    companion object {
        private const val TAG = "normalFragment"
        /**
         * This lives in the companion, so every instance and caller shares one status. Any colour
         * or contrast change while it is 3 moves it to 2 and re-tints the save icon.
         */
        var noteStatus = 1

        private const val DEFAULT_TIME = 60000L

        lateinit var dialogExit: Dialog

    }

    private lateinit var imgPinNote: ImageView
    lateinit var tvNote: EditText
    lateinit var imgSave: ImageView
    private lateinit var imgBg: ImageView
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    private var backgroundColorString = "#FFFEFF9C"
    private var hexColorContrast: String = "#00FFFFFF"
    private var textColorString = "#FF000000"
    private var typeBackground = 1
    private var pined = false
    private lateinit var viewContrast: View
    lateinit var sharedPreferences: SharedPreferences
    private val handlesPin = Handler()
    private val handlesSave = Handler()
    /**
     * Only one hint runs per visit. The save hint is scheduled only once the pin hint's preference
     * is true, and nothing is scheduled when both are true.
     */
    private fun configHandleAnimationManual() {
        if (!sharedPreferences
                .getBoolean("KEY_SFR_PIN_MANUAL", false)
        ) {
            handlesPin.postDelayed({ // after 1 min open animation
                // This is checked when the delay fires rather than when it is posted, so pinning
                // within the minute suppresses the hint.
                if (!pined) {
                    lottieAnimationPin?.let {
                        with(it) {
                            visibility = View.VISIBLE
                            setAnimation(R.raw.lf30_editor_j2y9l8uf)
                            speed = 1f
                            playAnimation()
                            repeatMode = LottieDrawable.RESTART
                            repeatCount = LottieDrawable.INFINITE
                            with(imgPinNote) {
                                // Width and height are 0 before the first layout, so the overlay
                                // is sized from the icon either now or once layout finishes.
                                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                                    val width = this.width
                                    val height = this.height
                                    val params = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationPin.layoutParams = params
                                } else {
                                    imgPinNote.doOnLayout {
                                        val width1 = this.width
                                        val height1 = this.height
                                        val params1 = RelativeLayout.LayoutParams(width1, height1)
                                        lottieAnimationPin.layoutParams = params1
                                    }
                                }
                            }
                        }
                    }
                }
            }, DEFAULT_TIME)
        } else if (!sharedPreferences
                .getBoolean("KEY_SFR_SAVE_MANUAL", false)
        ) {
            handlesSave.postDelayed({ // after 1 min open animation
                // The save hint is skipped while the shared save status is 3.
                if (NoteListFragment.noteStatusToSave != 3 ) {
                    lottieAnimationSave?.let {
                        with(it) {
                            visibility = View.VISIBLE
                            setAnimation(R.raw.lf30_editor_j2y9l8uf)
                            speed = 1f
                            playAnimation()
                            repeatMode = LottieDrawable.RESTART
                            repeatCount = LottieDrawable.INFINITE
                            with(imgSave) {
                                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                                    val width = this.width
                                    val height = this.height
                                    val params = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationSave.layoutParams = params
                                } else {
                                    imgSave.doOnLayout {
                                        val width1 = this.width
                                        val height1 = this.height
                                        val params1 = RelativeLayout.LayoutParams(width1, height1)
                                        lottieAnimationSave.layoutParams = params1
                                    }
                                }
                            }
                        }
                    }
                }
            }, DEFAULT_TIME)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun eventCustomObject(actionCustom: Int) {
        when (actionCustom) {
            // All three sheets replace the same container, so opening one removes any sheet
            // already shown. Action codes other than 4, 6 and 11 are ignored.
            4 -> { // background colour
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionCustom)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorString)
                val fragment = BackgroundBTSFragment()
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, fragment).commit()
            }
            6 -> { // text colour
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionCustom)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", textColorString)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.color_text)
                )
                val fragment = CustomColorFragment()
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, fragment).commit()
            }
            11 -> { // contrast
                val bundle = Bundle()
                bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
                val fragment = BackgroundContrastFragment()
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, fragment).commit()
            }
        }
    }

    override fun eventColorObject(actionColor: Int, hexColor: String) {
        when (actionColor) {
            4 -> {
                // Picking a plain colour switches the background type back to 1.
                typeBackground = 1
                backgroundColorString = hexColor
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                // Color.parseColor throws IllegalArgumentException for a string that is not a
                // valid #RRGGBB or #AARRGGBB colour.
                shape.setColor(Color.parseColor(backgroundColorString))
                imgBg.setImageDrawable(shape)
                // This repeats resetStateUnsave inline.
                if (noteStatus == 3 ) {
                    noteStatus = 2
                    // A detached fragment has no context, and then the status still changes but
                    // the icon tint does not.
                    context?.let {
                        ImageViewCompat.setImageTintList(
                            imgSave,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    it,R.color.black86
                                )
                            )
                        )
                    }
                }
            }
            6 -> {
                textColorString = hexColor
                tvNote.setTextColor(Color.parseColor(textColorString))
                if (noteStatus == 3 ) {
                    noteStatus = 2
                    context?.let {
                        ImageViewCompat.setImageTintList(
                            imgSave,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    it,R.color.black86
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    override fun eventContrastObject(contrastValue: Int) {

        // A value below 255 gives a black overlay with alpha 255 - value, and anything else gives
        // a white one with alpha value - 255. For example, 200 gives alpha 55 = 0x37, so
        // "#37000000". 255 gives "#00FFFFFF", fully transparent and equal to the default, and 510
        // gives "#FFFFFFFF".
        val newHexColor: String = if (contrastValue < 255) {
            // black overlay, more opaque the lower the value
            val blackColor = "000000"
            var messString = Integer.toHexString(255 - contrastValue)
            // toHexString drops leading zeros, so alphas 0..15 come back as one digit and are
            // padded. For example, 5 becomes "05", which keeps the string at the eight digits of
            // #AARRGGBB.
            if (messString.length == 1) {
                messString = "0$messString"
            }
            "#$messString$blackColor"
        } else { // white overlay
            val whiteColor = "FFFFFF"
            var messString = Integer.toHexString(contrastValue - 255)
            if (messString.length == 1) {
                messString = "0$messString"
            }
            "#$messString$whiteColor"
        }
        hexColorContrast = newHexColor
        // The overlay colour is stored before it is drawn, so reopening the contrast sheet starts
        // from the current value.
        viewContrast.setBackgroundColor(Color.parseColor(hexColorContrast))
        resetStateUnsave()
    }

    /**
     * This only acts when the status is 3. Calling it in any other state does nothing.
     */
    fun resetStateUnsave() {
        if ( noteStatus == 3 ) {
            noteStatus = 2
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,R.color.black86
                        )
                    )
                )
            }
        }
    }


}
