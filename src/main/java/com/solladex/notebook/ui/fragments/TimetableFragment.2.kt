package com.solladex.notebook.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.ui.MainActivity
import java.util.ArrayList

/**
 * Screen for creating and editing a timetable note. It serves as the adapter's cell-click listener
 * and the exit dialog's listener, so callbacks from both arrive here.
 */
class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {
    lateinit var viewBlur: View
    private var isPined = false

    private var txtTarget: TextView? = null
    private var idNote: Int = 0
    private var actionStart: Int = 0
    private var myNote: UserNoteEntity? = null

    private lateinit var edtInput: EditText
    private lateinit var layoutParent: RelativeLayout

    private var refreshLayout = false
    var widthScreen = 0
    private var heightScreen = 0
    private var heightItemPx = 0
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var layoutBitmapNote: RelativeLayout

    private lateinit var layoutActionCustomCell: LinearLayout
    private lateinit var layoutTitleCustomCell: RelativeLayout
    private lateinit var checkBoxAll: CheckBox
    private lateinit var layoutInput: RelativeLayout
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var viewContrast: View

    private lateinit var recyclerViewContent: RecyclerView
    private lateinit var recyclerGenPicture: RecyclerView
    private lateinit var tvHeader: TextView
    private lateinit var tvHeaderCreate: TextView
    private lateinit var tvSize: TextView

    private lateinit var imgSave: ImageView
    private lateinit var imgSetPass: ImageView
    private lateinit var imgSetTypeItem: ImageView
    private lateinit var imgTemplates: ImageView
    private lateinit var imgSetColor: ImageView
    private lateinit var imgCellCount: ImageView
    private lateinit var imgPinNote: ImageView
    private lateinit var tvCheckHeight: TextView

    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationColumnRow: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationTemplates: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    lateinit var lottieAnimationTypeCell: LottieAnimationView

    private lateinit var imgDoneInput: ImageView
    private lateinit var imgBold: ImageView
    private lateinit var imgItalic: ImageView
    private lateinit var imgBgCreate: ImageView
    private lateinit var viewContrastCreate: View
    private lateinit var imgBgNote: ImageView
    private lateinit var layoutBTS: RelativeLayout
    private lateinit var viewOutSideBottomSheet: View


    private var textColorItemDefault: String = "#FF000000"
    private var backgroundColorItemDefault: String = "#FFFFFFFF"
    private var borderColor: String = "#FF000000"

    //1 = color
    //2 = picture
    private var typeBackground = 2
    /**
     * When typeBackground is 2, this is an asset path read under "background_timetable/". When it
     * is 1, the same field is passed to Color.parseColor, so it must then hold a colour string.
     */
    private var backgroundContent: String = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1

    /**
     * Holds the "Title" placeholder only until config() replaces the value with the
     * R.string.header text.
     */
    private var itemHeader: TimetableItem =
        TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)

    var rowCount: Int = 3
    var columnCount: Int = 3
    private var lineCount: Int = 1
    var textSize: Int = 12

    private lateinit var timetableAdapter: TimetableAdapter
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var layoutManagerCreateImg: GridLayoutManager
    private lateinit var database: UserDatabase

    lateinit var sharedPreferences: SharedPreferences

    companion object {
        /**
         * This lives in the companion, so the dialog and the status below are shared by every
         * instance of this fragment.
         */
        lateinit var dialogExit: Dialog

        //1. unsave
        //2. saved
        //3. changed((IN SAVE BUTTON))
        var noteStatusToSave = 1
    }

    /**
     * Frames are added only on the first-table run. On later runs the manual icon is a static
     * drawable and this stays empty.
     */
    private val manualAnimation = AnimationDrawable()
    private var templatePosition = 0

    @SuppressLint("MissingInflatedId")
    private fun config() {
        Log.d("onCreateView", "ok")
        (activity as MainActivity).setupDrawer(this)
        context?.let { sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE) }
        // Needs the fragment to be attached. Every later step also reads the context, the root
        // view or the activity.
        database = context?.let { UserDatabase.getDatabase(it) }!!
        layoutNoteContent =
            getRootView().findViewById(R.id.layout_note_content)
        layoutBitmapNote =
            getRootView().findViewById(R.id.layout_create_widget)
        tvHeader =
            getRootView().findViewById(R.id.txt_title_timetable)
        tvHeaderCreate =
            getRootView().findViewById(R.id.txt_title_create)
        imgBgNote =
            getRootView().findViewById(R.id.img_bg_timetable)
        imgBgCreate =
            getRootView().findViewById(R.id.img_bg_create)
        viewContrast =
            getRootView().findViewById(R.id.view_contrast)
        viewContrastCreate =
            getRootView().findViewById(R.id.view_contrast_create)
        recyclerViewContent =
            getRootView().findViewById(R.id.recycler_timetable)
        recyclerGenPicture =
            getRootView().findViewById(R.id.recycler_create_widget)
        layoutParent =
            getRootView().findViewById(R.id.layout_parent)
        imgPinNote =
            getRootView().findViewById(R.id.img_pin)
        imgSave =
            getRootView().findViewById(R.id.img_save)
        imgSetPass =
            getRootView().findViewById(R.id.img_lock)
        imgTemplates =
            getRootView().findViewById(R.id.img_templates)
        tvSize =
            getRootView().findViewById(R.id.txt_size)
        imgSetColor =
            getRootView().findViewById(R.id.img_color)
        imgCellCount =
            getRootView().findViewById(R.id.img_cell_number)
        imgSetTypeItem =
            getRootView().findViewById(R.id.img_type_item)
        lottieAnimationPin = getRootView().findViewById(R.id.ltv_animation_pin)
        lottieAnimationSave = getRootView().findViewById(R.id.ltv_animation_save)
        lottieAnimationColor = getRootView().findViewById(R.id.ltv_animation_color)
        lottieAnimationTextSize = getRootView().findViewById(R.id.ltv_animation_size)
        lottieAnimationTemplates = getRootView().findViewById(R.id.ltv_animation_tempaltes)
        lottieAnimationColumnRow = getRootView().findViewById(R.id.ltv_animation_number)
        lottieAnimationTypeCell = getRootView().findViewById(R.id.ltv_animation_type_item)

        viewBlur = getRootView().findViewById(R.id.view_blur)
        layoutActionCustomCell =
            getRootView().findViewById(R.id.layout_action_custom_color)
        checkBoxAll = getRootView().findViewById(R.id.check_box_all)
        layoutTitleCustomCell =
            getRootView().findViewById(R.id.layout_title_select_cell_for_custom)
        layoutBTS = getRootView().findViewById(R.id.layout_bottom_sheet)
        viewOutSideBottomSheet = getRootView().findViewById(R.id.view_outside_bottom_sheet)
        viewOutSideBottomSheet.visibility = View.GONE
        layoutTitleCustomCell.visibility = View.GONE
        edtInput = getRootView().findViewById(R.id.edt_input)
        layoutInput = getRootView().findViewById(R.id.layout_input_text)
        layoutAction = getRootView().findViewById(R.id.layout_setting_note)
        imgDoneInput = getRootView().findViewById(R.id.img_done)
        imgBold = getRootView().findViewById(R.id.img_bold)
        imgItalic = getRootView().findViewById(R.id.img_italic)
        tvCheckHeight = getRootView().findViewById(R.id.txt_check_height)

        // Corner radius is 32dp, applied to the view's measured size. The outline therefore
        // follows whatever size the last measure produced.
        layoutBitmapNote.clipToOutline = true
        layoutBitmapNote.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                Log.d("checkValueStageHere", "onResume")
                outline?.setRoundRect(
                    0,
                    0,
                    view!!.measuredWidth,
                    view.measuredHeight,
                    Common.dpToPx(32F, requireContext()).toFloat()
                )
            }
        }
        tvCheckHeight.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            Utils.LogD("check_size: ${tvCheckHeight.height}")
            // Records the sample text view's height on every layout, so heightItemPx always
            // reflects its latest measure.
            heightItemPx = tvCheckHeight.height
        }

        edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("checkTextChange", edtInput.text.toString())

                // Mirrors the input into whichever cell text view is currently targeted. While
                // txtTarget is null, typing changes no cell.
                txtTarget?.text = edtInput.text
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })


        // With no arguments, idNote and actionStart both stay 0, and the else branch below runs.
        arguments?.let {
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
        }


        arrayListTimetable = arrayListOf()

        context?.getString(R.string.header)?.let {
            itemHeader =
                TimetableItem(it, textColorItemDefault, "#00000000", 1, 1, 1, 1)
        }!!


        // Reset on every config() because the companion value outlives this instance and would
        // otherwise carry the previous note's state. 1 means unsaved.
        noteStatusToSave = 1

        // actionStart 1 starts a new pinned note from the current template. The grid is built
        // after loadTemplate, so it uses whatever columnCount and rowCount hold at that point.
        if (actionStart == 1) {
            loadTemplate(Common.TEMPLATES[templatePosition])
            isPined = true
            noteStatusToSave = 1

            // Stored column by column: the outer list holds columns and each inner list holds that
            // column's rows. The default 3×3 gives 3 columns of 3 empty cells, 9 in all.
            for (i in 0 until columnCount) {
                val listTimetableItem = arrayListOf<TimetableItem>()
                for (j in 0 until rowCount) {
                    Log.d("listTimetableItem", "$i-$j")
                    listTimetableItem.add(
                        TimetableItem(
                            "",
                            textColorItemDefault,
                            backgroundColorItemDefault,
                            0,
                            0,
                            1,
                            1
                        )
                    )
                }
                arrayListTimetable.add(
                    TimetableColumn(
                        listTimetableItem
                    )
                )
            }
        } else if (actionStart == 2) {
            // actionStart 2 fills the state from the fragment arguments instead of the database.
            getDataArguments()
        } else {
            // If no note has this id, myNote stays null, nothing is loaded, and arrayListTimetable
            // remains empty.
            if (idNote != 0) {
                myNote = database.userDao().getNoteByID(idNote)
                myNote?.let {
                    loadDataView()
                }
            } else {
                // Same empty grid as actionStart 1, but the note is not pinned.
                loadTemplate(Common.TEMPLATES[templatePosition])
                for (i in 0 until columnCount) {
                    val listTimetableItem = arrayListOf<TimetableItem>()
                    for (j in 0 until rowCount) {
                        Log.d("listTimetableItem", "$i-$j")
                        listTimetableItem.add(
                            TimetableItem(
                                "",
                                textColorItemDefault,
                                backgroundColorItemDefault,
                                0,
                                0,
                                1,
                                1
                            )
                        )
                    }
                    arrayListTimetable.add(
                        TimetableColumn(
                            listTimetableItem
                        )
                    )
                }
            }
        }

        tvHeader.setTextColor(
            Color.parseColor(itemHeader.textColor)
        )
        tvHeader.text = itemHeader.value
        // The header is 1.5 times the cell text size, so the default 12sp gives 18sp.
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 1.5f)
        tvHeaderCreate.setTextColor(
            Color.parseColor(itemHeader.textColor)
        )
        tvHeaderCreate.text = itemHeader.value
        tvHeaderCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 1.5f)

        // Bold and italic are flags where 1 means on. Their two values together choose one of four
        // Roboto fonts.
        val typeface = if (itemHeader.bold == 1) {
            if (itemHeader.italic == 1)
                getContext()?.resources?.getFont(R.font.roboto_bold_italic)!!
            else
                getContext()?.resources?.getFont(R.font.roboto_bold)!!
        } else {
            if (itemHeader.italic == 1)
                getContext()?.resources?.getFont(R.font.roboto_italic)!!
            else
                getContext()?.resources?.getFont(R.font.roboto_regular)!!
        }
        tvHeader.typeface = typeface
        tvHeaderCreate.typeface = typeface
        tvSize.text = "${textSize}sp"
        // Only status 3 (changed) tints save with the primary colour. Any other status shows the
        // neutral tint.
        if (noteStatusToSave == 3)
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it, R.color.colorPrimary
                        )
                    )
                )
            }
        else
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it, R.color.black86
                        )
                    )
                )
            }
        if (isPined)
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it, R.color.colorPrimary
                        )
                    )
                )
            }
        else
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it, R.color.black86
                        )
                    )
                )
            }

        val metrics = DisplayMetrics()
        // From API 30 the real display size is read. Older versions use the deprecated call.
        // Either way widthScreen and heightScreen are screen pixels, not the content area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.let { display ->
                display.getRealMetrics(metrics)
            }
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        }

        widthScreen = metrics.widthPixels
        heightScreen = metrics.heightPixels
        layoutNoteContent.apply {
            // A size read now is final only if the view is laid out and no layout is pending.
            // Otherwise the code waits for the next layout.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                val widthContent = width
                val heightContent = height
                if (widthContent > 0 && heightContent > 0) {
                    refreshLayout(widthContent, heightContent)
                }
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                        // Removed on its first call, so this path refreshes exactly once.
                        v.removeOnLayoutChangeListener(this)
                        val widthContent = width
                        val heightContent = height
                        if (widthContent > 0 && heightContent > 0) {
                            refreshLayout(widthContent, heightContent)
                        }
                    }
                })
            }
        }

        // Stays attached and re-sizes on every later layout, but only while the refreshLayout flag
        // is true.
        layoutNoteContent.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val widthContent = v.width
            val heightContent = v.height
            if (widthContent > 0 && heightContent > 0) {
                if (refreshLayout) {
                    refreshLayout(widthContent, heightContent)
                }
            }
        }
        // A single adapter feeds both recyclers. Any data change notified through it updates the
        // on-screen table and the image copy together.
        timetableAdapter =
            TimetableAdapter(
                arrayListTimetable,
                requireContext(),
                textSize,
                typeBorder,
                this,
                borderColor,
                Common.dpToPx(72F, requireContext()),
                false,
                lineCount
            )
        // Each RecyclerView needs its own LayoutManager instance. Both use columnCount spans, so
        // the two grids match.
        gridLayoutManager = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
        layoutManagerCreateImg = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
        recyclerViewContent.layoutManager = gridLayoutManager
        recyclerViewContent.adapter = timetableAdapter
        recyclerGenPicture.layoutManager = layoutManagerCreateImg
        recyclerGenPicture.adapter = timetableAdapter

        // Captured by the listener below. Starting at 0 means the first non-zero height triggers
        // it.
        var heightCreateOld = 0
        recyclerGenPicture.addOnLayoutChangeListener{ v, _, _, _, _, _, _, _, _ ->
            if (v.height != heightCreateOld) {
                val imgParams = imgBgCreate.layoutParams
                // Collapses the background and contrast views to 1×1 whenever the grid height
                // changes, so their old size does not carry into the next measure. The
                // layoutBitmapNote listener then sizes them to the new parent size.
                imgParams.width = 1
                imgParams.height = 1
                imgBgCreate.layoutParams = imgParams
                val contrastParams = viewContrastCreate.layoutParams
                contrastParams.width = 1
                contrastParams.height = 1
                viewContrastCreate.layoutParams = contrastParams
                heightCreateOld = v.height
            }
        }
        var heightCreateParentOld = 0
        layoutBitmapNote.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            Utils.LogD("checkLayoutCreate: ${v.height} -- ${v.width} -- $left -- $top-$right- $bottom-$oldLeft-$oldTop-$oldRight-$oldBottom")
        // Only a height change triggers this. A width-only change leaves the background at its old
        // size.
        if (v.height != heightCreateParentOld) {
                val imgParams = imgBgCreate.layoutParams
                imgParams.width = v.width
                imgParams.height = v.height
                imgBgCreate.layoutParams = imgParams
                val contrastParams = viewContrastCreate.layoutParams
                contrastParams.width = v.width
                contrastParams.height = v.height
                viewContrastCreate.layoutParams = contrastParams
                // The 300 ms delay lets the new layout params take effect first, so the bitmap is
                // scaled to imgBgCreate's updated width and height rather than the previous ones.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (typeBackground == 1) {
                        // The image is cleared first so that the background colour is not hidden
                        // behind an earlier bitmap.
                        imgBgCreate.setImageDrawable(null)
                        imgBgCreate.setBackgroundColor(
                            Color.parseColor(
                                backgroundContent
                            )
                        )
                    } else {
                        context?.let {
                            imgBgCreate.setImageBitmap(
                                Common.assetPictureToBitmapBackground(
                                    it,
                                    "background_timetable/$backgroundContent" ,
                                    width = imgBgCreate.width,
                                    height = imgBgCreate.height
                                )
                            )
                        }
                    }
                }, 300)
                heightCreateParentOld = v.height
            }
        }
        context?.let {
            // The flag defaults to true, so the animated hint shows until something stores false
            // under this key.
            if (sharedPreferences.getBoolean("KEY_SFR_FIRST_TABLE", true)) {
                manualAnimation.run {
                    // The hint alternates between the normal and larger icon for 500, 100, 100,
                    // 100 and 500 ms, 1300 ms per loop.
                    addFrame(
                        Common.createBitmapDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_manual
                            ), it
                        ), 500
                    )
                    addFrame(
                        Common.createBitmapDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_manual_lager
                            ), it
                        ), 100
                    )
                    addFrame(
                        Common.createBitmapDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_manual
                            ), it
                        ), 100
                    )
                    addFrame(
                        Common.createBitmapDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_manual_lager
                            ), it
                        ), 100
                    )
                    addFrame(
                        Common.createBitmapDrawable(
                            ContextCompat.getDrawable(
                                it,
                                R.drawable.ic_manual
                            ), it
                        ), 500
                    )
                    // The animation loops until it is stopped.
                    isOneShot = false
                    start()
                }
                (getRootView().findViewById(R.id.img_manual) as ImageView).run {
                    setImageDrawable(manualAnimation)
                }
            } else {
                (getRootView().findViewById(R.id.img_manual) as ImageView).run {
                    setImageDrawable(it.getDrawable(R.drawable.ic_manual))
                }
            }
        }

        // These run last because they use the views, adapter and state prepared above.
        configDialogTypeItem()
        configDialogExit()
        configPopupManual()
        configHandleAnimationManual()
        configBTS()
    }

}
