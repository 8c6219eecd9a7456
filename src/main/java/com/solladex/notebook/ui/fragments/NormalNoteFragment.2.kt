package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

/**
 * This fragment shows a single note with its text style, alignment, pin state and background, and
 * listens for exit clicks.
 */
class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    internal lateinit var tvNote: EditText
    internal lateinit var imgBold: ImageView
    internal lateinit var imgItalic: ImageView
    private lateinit var imgPinNote: ImageView
    internal lateinit var imgSave: ImageView
    private lateinit var imgAlignLeft: ImageView
    private lateinit var imgAlignCenter: ImageView
    private lateinit var imgAlignRight: ImageView
    private lateinit var tvSize: TextView
    private lateinit var layoutNote: RelativeLayout
    private lateinit var layoutContainer: RelativeLayout

    internal lateinit var sharedPreferences: SharedPreferences

    /**
     * This is in sp and applied with COMPLEX_UNIT_SP.
     */
    internal var textSize: Int = 12

    /**
     * 1 means bold is on; any other value means off.
     */
    internal var bold: Int = 0

    /**
     * 1 means italic is on; any other value means off.
     */
    internal var italic: Int = 0

    private var pined: Boolean = false

    private var refreshLayout: Boolean = false

    private lateinit var viewContrast: View
    private lateinit var imgBg: ImageView


    private var noteContent: String = ""

    private var backgroundColorString: String = "#FFFEFF9C"

    private var hexColorContrast: String = "#00FFFFFF"

    private var textColorString: String = "#FF000000"

    private var linkBackground: String = "basic/cute/cute_free_6.webp"

    private var typeBackground: Int = 1


    private var align: Int = 1

    private val manualAnimation = AnimationDrawable()

    /**
     * These sizes are placeholders until the note layout has been measured.
     */
    private var heightNote = 500

    private var widthNote = 500


    // Applies the note's stored content and style settings to the views.
    private fun updateView() {

        tvNote.setText(noteContent)
        // SP units make the size follow the system font scale as well as textSize.
        tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        // Color.parseColor needs #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
        // anything else.
        tvNote.setTextColor(Color.parseColor(textColorString))
        // The default contrast color has alpha 00, so the overlay is fully transparent until
        // another value is stored.
        viewContrast.setBackgroundColor(Color.parseColor(hexColorContrast))

        // Only type 2 loads an asset image from background_notelist. Any other value fills a solid
        // rectangle with backgroundColorString.
        if (typeBackground == 2) {
            context?.let {
                Glide.with(it)
                    .load("file:///android_asset/background_notelist/$linkBackground")
                    .into(imgBg)
            }
        } else {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            shape.setColor(Color.parseColor(backgroundColorString))
            imgBg.setImageDrawable(shape)
        }

        // For example, textSize 12 shows "12sp".
        tvSize.text = "$textSize" + "sp"

        // Each of bold and italic counts as on only when equal to 1. The four combinations pick
        // one of four Roboto fonts and tint each toggle primary when on, black86 when off.
        val font: Typeface = if (bold == 1) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgBold,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
            if (italic == 1) {
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgItalic,
                        ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                    )
                }
                // The !! throws NullPointerException if the fragment has no context, so this must
                // run only while attached.
                context?.resources?.getFont(R.font.roboto_bold_italic)!!

            } else {
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgItalic,
                        ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                    )
                }
                context?.resources?.getFont(R.font.roboto_bold)!!
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgBold,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
            if (italic == 1) {
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgItalic,
                        ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                    )
                }
                context?.resources?.getFont(R.font.roboto_italic)!!
            } else {
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgItalic,
                        ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                    )
                }
                context?.resources?.getFont(R.font.roboto_regular)!!
            }
        }

        // noteStatus lives in the companion object, so all instances share it. Only the value 3
        // highlights the save icon.
        if (noteStatus == 3) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        }

        if (pined) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        }

        tvNote.typeface = font

        val layoutNoteRef = layoutNote
        // If the note layout is already measured with no layout pending, size the container now;
        // otherwise its width and height would still read 0, so wait for the next layout pass.
        if (ViewCompat.isLaidOut(layoutNoteRef) && !layoutNoteRef.isLayoutRequested) {
            val initialHeight = layoutNoteRef.height
            val initialWidth = layoutNoteRef.width

            // The container is centered, takes the full width and 90% of the note height,
            // truncated. For example, 1000 x 601 px gives 1000 x 540.
            heightNote = (initialHeight * 0.9).toInt()
            widthNote = initialWidth

            val layoutParams = RelativeLayout.LayoutParams(
                widthNote,
                heightNote
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            layoutContainer.layoutParams = layoutParams
        } else {
            layoutNoteRef.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Remove the listener first so it runs once. Setting layoutParams below
                    // triggers another layout, which would otherwise call this again.
                    v.removeOnLayoutChangeListener(this)

                    val initialHeight = v.height
                    val initialWidth = v.width

                    heightNote = (initialHeight * 0.9).toInt()
                    widthNote = initialWidth

                    val layoutParams = RelativeLayout.LayoutParams(
                        widthNote,
                        heightNote
                    )
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

                    layoutContainer.layoutParams = layoutParams
                }
            })
        }

        // Refreshes only when the flag is set and the view has a nonzero size, so layouts before
        // measurement or with the flag off are ignored.
        layoutNote.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (view.width > 0 && view.height > 0 && refreshLayout) {
                refreshLayout()
            }
        }

        // Values 1, 2 and 3 mean left, center and right, and the matching icon is tinted primary.
        // Any other value leaves gravity and tints as they were.
        when (align) {
            1 -> {
                tvNote.gravity = Gravity.START or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgAlignLeft,
                        ContextCompat.getColorStateList(it, R.color.colorPrimary)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignCenter,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignRight,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                }
            }
            2 -> {
                tvNote.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgAlignLeft,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignCenter,
                        ContextCompat.getColorStateList(it, R.color.colorPrimary)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignRight,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                }
            }
            3 -> {
                tvNote.gravity = Gravity.END or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgAlignLeft,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignCenter,
                        ContextCompat.getColorStateList(it, R.color.black86)
                    )
                    ImageViewCompat.setImageTintList(
                        imgAlignRight,
                        ContextCompat.getColorStateList(it, R.color.colorPrimary)
                    )
                }
            }
        }

        context?.let {
            // A missing key reads as true, so the looping hint animation shows until the flag is
            // stored as false.
            if (sharedPreferences.getBoolean("KEY_SFR_FIRST_NORMAL", true)) {
                // Frames run 500, 100, 100, 100 and 500 ms, which is 1300 ms per loop, starting
                // and ending on the small icon.
                manualAnimation.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 500
                )

                manualAnimation.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual_lager),
                        it
                    ), 100
                )

                manualAnimation.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 100
                )

                manualAnimation.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual_lager),
                        it
                    ), 100
                )

                manualAnimation.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 500
                )

                // Setting this to false makes the animation loop until stopped instead of holding
                // on the last frame.
                manualAnimation.isOneShot = false

                // start the looping animation
                manualAnimation.start()

                // show the animation on the manual icon
                rootView.findViewById<ImageView>(R.id.img_manual).setImageDrawable(manualAnimation)
            } else {
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_manual
                        )
                    )
            }
        }

    }

    companion object {
        /**
         * This status is shared by every instance of the fragment, not stored per note.
         */
        public var noteStatus = 1

        public lateinit var dialogExit: Dialog
    }
}
