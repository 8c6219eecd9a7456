package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class TimetableFragment : BaseFragment(),
    TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {

    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var layoutInput: RelativeLayout
    private lateinit var layoutAction: HorizontalScrollView

    private lateinit var tvCheckHeight: TextView
    private lateinit var tvHeader: TextView

    private lateinit var imgBgNote: ImageView
    private lateinit var imgBgCreate: ImageView
    private lateinit var tvHeaderCreate: TextView

    // note status save
    // status 1 is new note and not save
    // status 2 is has edited and not save
    // status 3 is intact and saved
    private lateinit var imgSave: ImageView
    private lateinit var imgPinNote: ImageView

    /**
     * Nullable, unlike the other views. Its null state decides whether closing the keyboard
     * refreshes the table.
     */
    private var txtTarget: TextView? = null

    private lateinit var tvSize: TextView

    private var refreshLayout = false

    private lateinit var timetableAdapter: TimetableAdapter

    private var lightMode = true
    private var templatePosition = 0
    var rowCount = 3
    var columnCount = 3
    private var lineCount = 1
    var textSize = 12

    private var typeBorder = 1
    private var typeBackground = 2

    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var heightNote = 0
    private var widthNote = 0
    var widthScreen = 0

    // bottom behavior
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>

    private var idNote = 0
    private var isPined = false
    private var timeCreate = 0

    companion object {
        /**
         * Shared by every instance of this fragment. 1 = new and unsaved, 2 = edited and unsaved,
         * 3 = saved and intact. Edit handlers move it from 3 to 2 only, and eventPin sets it to 3.
         */
        var noteStatusToSave = 1
        lateinit var dialogExit: Dialog
    }

    override fun eventEditSizeTableObject(row: Int, column: Int, line: Int) {
        rowCount = row
        columnCount = column
        lineCount = line
        // actionChangeSizeTable runs before tvCheckHeight receives the new line count.
        actionChangeSizeTable()
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        tvCheckHeight.setLines(lineCount)

        // Only a saved note (3) drops to edited (2). A new unsaved note stays at 1, so the grey
        // save tint is applied only on that change.
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
            ImageViewCompat.setImageTintList(imgSave, context?.getColorStateList(R.color.black86))
        }
    }

    override fun eventSizeBottomObject(width: Int, height: Int) {
        context?.let {
            refreshLayout = true
            val paramsContent = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            paramsContent.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            paramsContent.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
            paramsContent.addRule(RelativeLayout.ABOVE, R.id.layout_setting_note)

            // Lifts the note content above the bottom sheet, less the settings bar, with a net
            // 32dp extra. For example, at density 3 with height 600 and a bar 150px high: 600 -
            // 150 - 48 + 144 = 546px.
            val marginBottom = height - rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height - Common.dpToPx(16f, it).toInt() + Common.dpToPx(48f, it).toInt()
            // A sheet shorter than the settings bar gives a negative value, and the margin is
            // clamped to 0.
            paramsContent.bottomMargin = if (marginBottom > 0) marginBottom else 0
            layoutNoteContent.layoutParams = paramsContent

            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int) {
        this.lightMode = lightMode

        // setModeTheme runs while templatePosition still holds the previous template. The new
        // position is stored only afterwards.
        setModeTheme()
        this.templatePosition = templatePosition

        jsonToObject(rawFile)
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        }
    }

    override fun eventTextSizeObject(textSize: Int) {
        timetableAdapter.setTextSize(textSize)
        // headers are drawn at one and a half times the cell text size
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.5f * textSize.toFloat())
        tvHeaderCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.5f * textSize.toFloat())
        this.textSize = textSize
        timetableAdapter.notifyDataSetChanged()

        tvSize.text = "${textSize}sp"

        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        }
        // tvCheckHeight keeps the same text size and line count as the cells.
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP,  textSize.toFloat())
        tvCheckHeight.setLines(lineCount)
    }

    override fun eventThumbnailObject(itemBackground: BackgroundItem) {
        // check is vip
        val isVip = MainActivity.isVip()
        if (isVip) {
            typeBackground = 2
            backgroundContent = itemBackground.uriBackground
            context?.let {
                // The note background is decoded at the stored note size. The create preview below
                // uses the view's current measured size.
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/${backgroundContent}",
                        widthNote,
                        heightNote
                    )
                )
                imgBgCreate.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/${backgroundContent}",
                        imgBgCreate.width,
                        imgBgCreate.height
                    )
                )
            }
            if (noteStatusToSave == 3) {
                noteStatusToSave = 2
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgSave,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                it,
                                R.color.black86
                            )
                        )
                    )
                }
            }
        } else {
            // A non-VIP user who picks a VIP background only gets the upgrade dialog. The
            // background, typeBackground and save status stay unchanged.
            if (itemBackground.isVip) {
                context?.let {
                    Common.dialogGoToVIP(it, widthScreen, 0) {
                        activity?.supportFragmentManager?.let { fragmentManager ->
                            fragmentManager.beginTransaction()
                                .add(
                                    R.id.fragment_container,
                                    VIPFragment()
                                )
                                .addToBackStack(null)
                                .commit()
                        }
                    }
                }
            } else {
                typeBackground = 2
                backgroundContent = itemBackground.uriBackground
                context?.let {
                    imgBgNote.setImageBitmap(
                        Common.assetPictureToBitmapBackground(
                            it,
                            "background_timetable/${backgroundContent}",
                            widthNote,
                            heightNote
                        )
                    )
                    imgBgCreate.setImageBitmap(
                        Common.assetPictureToBitmapBackground(
                            it,
                            "background_timetable/${backgroundContent}",
                            imgBgCreate.width,
                            imgBgCreate.height
                        )
                    )
                }
                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    context?.let {
                        ImageViewCompat.setImageTintList(
                            imgSave,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    it,
                                    R.color.black86
                                )
                            )
                        )
                    }
                }
            }

        }
    }

    override fun eventTypeCellObject(type: Int) {
        // Picking the current cell type again is ignored, so it neither redraws nor marks the note
        // edited.
        if (typeBorder != type) {
            timetableAdapter.setTypeItem(type)
            typeBorder = type
            timetableAdapter.notifyDataSetChanged()
            if (noteStatusToSave == 3) {
                noteStatusToSave = 2
                ImageViewCompat.setImageTintList(
                    imgSave,
                    context?.let { ContextCompat.getColorStateList(it, R.color.black86) }
                )
            }
        }
    }

    override fun eventPin(isPined: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        this.isPined = isPined
        this.timeCreate = timeCreate
        this.idNote = id
        if (isPined) {
            context?.let {
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary)))
                Toast.makeText(it, it.getString(R.string.pined_notice), Toast.LENGTH_LONG).show()
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86)))
            }
        }
        // isSaved forces status 3 whatever it was before. When it is false, the status and save
        // tint are left as they were.
        if (isSaved) {
            noteStatusToSave = 3
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            R.color.colorPrimary
                        )
                    )
                )
            }
        }
    }

    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            layoutInput.visibility = View.VISIBLE
            // While the keyboard is up, the input bar replaces the action bar and the table
            // container takes clicks.
            layoutAction.visibility = View.INVISIBLE
            rootView.findViewById<CoordinatorLayout>(R.id.layout_table).isClickable = true
        } else {
            rootView.findViewById<CoordinatorLayout>(R.id.layout_table).isClickable = false
            layoutInput.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            // The table is refreshed on keyboard close only when a cell text view is held in
            // txtTarget.
            if (txtTarget != null) {
                notifyItemTable()
            }
        }
    }
    /**
     * No-op, present only to satisfy Exiting.ClickExitListener.
     */
    override fun onExitApp() {
    }

    /**
     * No-op for this note type.
     */
    override fun eventSymbolObject(position: Int) {
    }

    /**
     * No-op for this note type.
     */
    override fun eventChangeCheckBox(isChecked: Boolean) {
    }

}
