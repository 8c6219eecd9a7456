package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {
    private lateinit var imgPinNote: ImageView
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var viewContrast: View
    private lateinit var layoutInput: RelativeLayout
    private lateinit var layoutAction: HorizontalScrollView
    private var refreshLayout = false
    private lateinit var tvSize: TextView
    private var textSize = 12
    private var typeBackground = 2
    private lateinit var imgBgNote: ImageView
    private var background = "basic/cute/cute_free_6.webp"
    private var pined = false
    private var timeCreate = 0
    private var idNote = 0
    private var widthNote = 200
    private var heightNote = 300
    /**
     * Matches progress 255, a fully transparent overlay.
     */
    private var hexColorContrast = "#00FFFFFF"

    companion object {

        /**
         * status current note
         */
        var noteStatusToSave = 1

        lateinit var dialogExit: Dialog
    }

    private lateinit var noteListContentAdapter: NoteListContentAdapter
    var txtTarget: TextView? = null
    private lateinit var imgSave: ImageView
    private var sDotSymbol = Common.LIST_SYMBOL[0]
    private lateinit var tvHeader: TextView
    var widthScreen = 0
    override fun eventContrastObject(progress: Int) {
        // Progress maps to an 8-digit #AARRGGBB string: below 255 it darkens with black, above 255
        // it lightens with white. 0 gives "#FF000000", 255 gives "#00FFFFFF" and 510 gives
        // "#FFFFFFFF". Progress must stay within 0..510, or the alpha takes three hex digits and
        // parseColor throws.
        val color = if (progress < 255) {
            var hex = Integer.toHexString(255 - progress)
            // Pads a single digit, such as 5 to "05", so the string stays eight hex digits long.
            if (hex.length == 1) {
                hex = "0$hex"
            }
            "#" + hex + "000000"
        } else {
            var hex = Integer.toHexString(progress - 255)
            if (hex.length == 1) {
                hex = "0$hex"
            }
            "#" + hex + "FFFFFF"
        }
        hexColorContrast = color
        val border = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(hexColorContrast))
            // Scales the rounding to the note, so the default 200x300 note gets a radius of 10.
            cornerRadius = Math.min(widthNote, heightNote) / 20f
        }
        viewContrast.background = border
        // Status 3 is set only when a saved note is loaded in eventPin. Any style change drops it
        // to 2 and tints the save icon back to black86.
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2

            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            R.color.black86
                        )
                    )
                )
            }

        }
    }

    override fun eventSizeBottomObject(width: Int, height: Int) {
        context?.let { act ->
            refreshLayout = true
            val param = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            param.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
            param.addRule(RelativeLayout.ABOVE, R.id.layout_setting_note)

            // The margin is height minus the settings bar, minus 16dp, plus 48dp. With height 600,
            // a 200px bar and density 2, this gives 600 - 200 - 32 + 96 = 464.
            var bottomMargin =
                height - rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height - Common.dpToPx(
                    16f,
                    act
                ) + Common.dpToPx(
                    48f,
                    act
                )
            // Clamped at zero, since the panel can be shorter than the settings bar.
            if (bottomMargin <= 0) {
                bottomMargin = 0
            }
            param.bottomMargin = bottomMargin
            layoutNoteContent.layoutParams = param
            // Expands the sheet only when it is not already expanded, so an open sheet is not
            // reset.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }

    override fun eventSymbolObject(position: Int) {

        // Position indexes Common.LIST_SYMBOL, so it must be within that list's bounds.
        sDotSymbol = Common.LIST_SYMBOL[position]
        noteListContentAdapter.setImgAddressSymbol(sDotSymbol)
        positionSymbolSelected = position
        // The adapter is reset after the symbol change so that existing rows redraw with the new
        // bullet.
        noteListContentAdapter.resetAdapter()


    }

    override fun eventTextSizeObject(textSize: Int) {
        this.textSize = textSize
        noteListContentAdapter.setSizeText(textSize)
        noteListContentAdapter.resetAdapter()
        // The header uses the same sp size as the list rows.
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        tvSize.text = "${textSize}sp"
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2

            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            R.color.black86
                        )
                    )
                )
            }

        }
    }

    var positionSymbolSelected = 0

    override fun eventThumbnailObject(itemBackground: BackgroundItem) {

        // VIP users may pick any background. Other users get the upgrade dialog for VIP items, and
        // their background stays unchanged.
        var isVip = MainActivity.isVip()
        if (isVip) {
            background = itemBackground.uriBackground
            typeBackground = 2
            if (noteStatusToSave == 3) {
                noteStatusToSave = 2
                context?.let { act ->
                    ImageViewCompat.setImageTintList(
                        imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(
                                act,
                                R.color.black86
                            )
                        )
                    )
                }
            }
            // Assets load from "background_notelist/" plus the relative path, scaled to the note's
            // size.
            context?.let { context ->
                val bitmap = Common.assetPictureToBitmapBackground(
                    context,
                    "background_notelist/$background",
                    widthNote,
                    heightNote
                )
                imgBgNote.setImageBitmap(bitmap)
            }


        } else {
            if (itemBackground.isVip) {
                context?.let { act ->
                    Common.dialogGoToVIP(act, widthScreen, 0) {
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container, VIPFragment())
                            ?.addToBackStack(null)
                            ?.commit()
                    }
                }
            } else {

                background = itemBackground.uriBackground
                typeBackground = 2
                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    context?.let { act ->
                        ImageViewCompat.setImageTintList(
                            imgSave, ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    act,
                                    R.color.black86
                                )
                            )
                        )
                    }

                }
                context?.let { context ->
                    val bitmap = Common.assetPictureToBitmapBackground(
                        context,
                        "background_notelist/$background",
                        widthNote,
                        heightNote
                    )
                    imgBgNote.setImageBitmap(bitmap)
                }

            }
        }

        // This runs on every path, including the dialog path, so any thumbnail tap marks a saved
        // note as changed.
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            R.color.black86
                        )
                    )
                )
            }
        }
    }


    /**
     * Records the note's identity so later saves target the same note.
     */
    override fun eventPin(isPined: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        pined = isPined
        this.timeCreate = timeCreate
        idNote = id

        if (isPined) {
            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgPinNote, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            com.solladex.notebook.R.color.colorPrimary
                        )
                    )
                )
            }
        } else {

            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgPinNote, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            R.color.black86
                        )
                    )
                )
            }
        }

        // A false isSaved leaves noteStatusToSave as it was.
        if (isSaved) {
            noteStatusToSave = 3

            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            R.color.colorPrimary
                        )
                    )
                )
            }

        }
    }


    /** interface listener detect keyboard event*/
    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        // INVISIBLE keeps the action bar's space, so the layout does not jump while the input bar
        // shows.
        if (isVisible) {

            layoutInput.visibility = View.VISIBLE
            layoutAction.visibility = View.INVISIBLE
            rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist).isClickable =
                true
        } else {

            rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist).isClickable =
                false
            layoutInput.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            // Notifies the adapter with null once the keyboard closes, but only while a text field
            // is targeted.
            if (txtTarget != null) {
                Utils.LogD("checkonKeyboardVisibilityChanged ${txtTarget!!.text}")
                notifyItem(null)
            }
        }

    }

}
