package com.solladex.notebook.ui.fragments

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.ClickAdListener
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.table.CustomUiBTSTableFragment
import com.solladex.notebook.ui.fragments.bts.table.SizeTableFragment
import com.solladex.notebook.ui.fragments.bts.table.TemplateTableFragment
import com.solladex.notebook.ui.fragments.bts.table.TypeCellTableFragment
import com.solladex.notebook.widget.TimetableAppWidgetProvider
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {
    private var actionOpenDialog = 1//1:nên xuát hiện ,0 : không xuất hiện nữa
    /**
     * Selects which cell colour the OK button of the cell-selection bar edits.
     * actionCustomColorCell stores Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM or
     * Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM here, and that handler opens
     * CustomColorFragment with the matching current default colour.
     */
    private var actionSetColor = 6// 1 set màu chữ title,2:set màu chữ item,3 set màu nên title,4set nền nên item, 5 set màu đường viền,6 set màu của tất cả nếu có vẽ theme
    /**
     * Text colour given to newly created cells in config, and the starting colour offered when the
     * text colour picker opens for selected cells; templates overwrite the colour of existing
     * cells afterwards.
     */
    private var textColorItemDefault = "#FF000000"
    /**
     * Background colour given to newly created cells in config, and the starting colour offered by
     * the cell background picker.
     */
    private var backgroundColorItemDefault = "#FFFFFFFF"
    /**
     * Grid line colour handed to the adapter. loadTemplate, the stored JSON and eventColorObject
     * replace it, and saveNote writes it back as borderColor.
     */
    private var borderColor = "#FF000000"
    /**
     * ARGB string for the contrast layer over the background, parsed with Color.parseColor by
     * refreshLayout and eventContrastObject. The default has a zero alpha, so no tint shows until
     * a contrast is chosen.
     */
    private var hexColorContrast = "#00FFFFFF"
    /**
     * Chooses light or dark colours in setModeTheme and in the fragment-result listener; img_light
     * flips it and eventTemplateObject replaces it.
     */
    private var lightMode = true
    /**
     * One-shot request to recompute the note size. The lasting layout listener on
     * layoutNoteContent only calls refreshLayout while this is true, and refreshLayout clears it
     * at once, so routine relayouts leave the size alone.
     */
    private var refreshLayout = false
    /**
     * When 1, backgroundContent is a colour string for Color.parseColor and
     * createBitmapBackgroundTimetable; any other value makes it a file name under
     * background_timetable/ in the assets.
     */
    private var typeBackground = 2//1 white,2 basic,3 cute,4 camera
    /**
     * Either a colour string or an asset file name, depending on typeBackground; saved as the
     * background field of the note JSON.
     */
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    /**
     * Cell border style, mirrored into timetableAdapter.typeItem whenever it changes and saved as
     * typeBorder.
     */
    private var typeBorder = 1//1 nét liền , 2:nét đứt
    /**
     * Stored with the note and passed to the pin request. On this screen only the password dialog
     * changes it, and only VIP users can open that dialog.
     */
    private var password = ""
    /**
     * Name stored with the note next to the password; the password dialog edits it, and both
     * saveNote and the pin request pass it on.
     */
    private var reminiscentName = ""
    /**
     * Style of the cell or header being edited. onItemClick and the header click copy it from the
     * selected item, imgBold and imgItalic toggle boldCache and italicCache, and notifyItemTable
     * builds the new item from these values before resetCacheEditText sets them to -1 or empty.
     */
    private var backgroundColorItemCache = "#FFFEFF9C"
    private var textColorItemCache = "#FF000000"
    private var isDefaultTextColorCache = 1
    private var isDefaultBackgroundColorCache = 1
    private var boldCache = 0
    private var italicCache = 0
    /**
     * Widget size passed to insertNote and to the pin request. The defaults apply to new notes,
     * while the arguments or the stored note replace them.
     */
    private var widthNoteAppWidget = 162
    private var heightNoteAppWidget = 108
    /**
     * Preferences file KEY_SFR. It holds one boolean per guide step, so each tip and animation
     * keeps showing until its control or the manual has been used.
     */
    lateinit var sharedPreferences: SharedPreferences

    companion object {

        /**
         * Held in the companion object, so one dialog is shared by every instance.
         * configDialogExit builds a new one on each config, and the back button shows whichever
         * was built last.
         */
        lateinit var dialogExit: Dialog
        /**
         * Also in the companion object and therefore shared. config resets it to 1 before anything
         * loads, loadDataView and saveNote set it to 3, and edits only turn 3 into 2, so a note
         * that was never saved stays at 1 and is inserted rather than updated.
         */
        var noteStatusToSave = 1//1 lưu mới, 2 update, 3 đã lưu
    }


    //note
    private var idNote = 0
    /**
     * Column and row of the cell being edited, which notifyItemTable uses to write the model;
     * resetCacheEditText sets both to -1 once the edit is committed.
     */
    private var columnSelected = 0//cột được chọn
    /**
     * Value and style of the header. loadTemplate and jsonToObject change its style fields in
     * place, while notifyItemTable and the loaders replace it with a new item.
     */
    private var itemHeader =
        TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)
    /**
     * Grid shape. After actionChangeSizeTable, arrayListTimetable holds columnCount columns of
     * rowCount cells each; lineCount sets the visible lines per cell, and textSize sets the cell
     * text size in sp, with the header at 1.5 times that.
     */
    var rowCount = 3
    var columnCount = 3
    var lineCount = 1
    var textSize = 12
    /**
     * Name of the JPG written for tables larger than Common.MAX_SIZE_TABLE. It is built from the
     * current milliseconds the first time it is needed, then reused and saved in the note JSON.
     */
    private var notePictureName = ""
    /**
     * Only carried into TimetableContent; nothing on this screen changes it.
     */
    private var align = 1//1 none(mặc định),2 gạch bên trái,3 gạch bên phải,4 gạch 2 bên
    private var myNote: UserNoteEntity? = null
    /**
     * Cells are stored column by column, while the grid shows them row by row, so the cell at
     * column c and row r has adapter position r * columnCount + c; with 3 columns, column 2 of row
     * 1 is position 5.
     */
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    /**
     * Cell styles of the template loaded last, one TimetableColumn per template column.
     * actionChangeSizeTable styles new cells from it, so it must stay filled after loadTemplate or
     * jsonToObject.
     */
    private val arrayListTimetableTemplates = ArrayList<TimetableColumn>()
    /**
     * Key of the first guide step not yet marked seen, picked by configPopupManual. When every
     * step is seen it keeps its initial value, which matches no branch, so no guide popup opens.
     */
    private var manualAction = ""


    /**
     * Layer shown while the bottom sheet is expanded; a click on it hides the sheet.
     */
    private lateinit var viewOutSideBottomSheet: View
    private lateinit var database: UserDatabase

    //giao diện
    lateinit var popupWindow: PopupWindow
    /**
     * Looping pulse for the manual button, built only while the first-visit flag is still set.
     */
    private val manualAnimation = AnimationDrawable()
    private lateinit var tvHeaderCreate: TextView
    /**
     * Screen size in pixels, taken from the display metrics in config and used to size dialogs and
     * popups.
     */
    var widthScreen = 0
    /**
     * Note size computed by refreshLayout from layoutNoteContent, a 3:2 box up to rounding; the
     * backgrounds, contrast corners and the adapter cell width derive from it.
     */
    private var widthNote = 0
    /**
     * Measured pixel height of tvCheckHeight, which follows the cell text size and line count;
     * saved as itemHeight.
     */
    private var heightItemPx = 0
    private var heightNote = 0
    private var heightScreen = 0
    /**
     * Dim layer shown behind the guide popups and behind the grid during cell selection.
     */
    lateinit var viewBlur: View
    private lateinit var viewContrast: View
    private lateinit var checkBoxAll: CheckBox
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var layoutItem1: LinearLayout
    private lateinit var layoutItem2: LinearLayout

    //-- Lottie

    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationColumnRow: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    lateinit var lottieAnimationTypeCell: LottieAnimationView
    lateinit var lottieAnimationTemplates: LottieAnimationView


    //create
    private lateinit var imgDoneInput: ImageView


    private lateinit var recyclerViewContent: RecyclerView
    private lateinit var timetableAdapter: TimetableAdapter
    private lateinit var gridLayoutManager: GridLayoutManager


    //root fragment

    private lateinit var layoutBitmapNote: RelativeLayout


    private lateinit var tvHeader: TextView
    private lateinit var layoutParent: RelativeLayout
    private lateinit var imgSetColor: ImageView

    private lateinit var imgBgNote: ImageView
    private lateinit var imgSave: ImageView
    private lateinit var tvSize: TextView
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var layoutBTS: RelativeLayout
    private lateinit var viewContrastCreate: View
    private lateinit var imgSetTypeItem: ImageView
    private lateinit var imgBold: ImageView
    private lateinit var imgItalic: ImageView
    private lateinit var imgSetPass: ImageView
    private lateinit var edtInput: EditText
    /**
     * Adapter position of the cell last clicked; the Done button moves on from it.
     */
    private var prePosition = 0
    private lateinit var imgCellCount: ImageView
    private lateinit var layoutInput: RelativeLayout
    private lateinit var imgBgCreate: ImageView
    private lateinit var recyclerGenPicture: RecyclerView
    /**
     * Whether a TimetableAppWidgetProvider widget shows this note. The loaders clear it when no
     * widget id equals idNote, and eventPin sets it.
     */
    private var isPinned = false
    private lateinit var imgPinNote: ImageView
    /**
     * Hold the delayed guide animations for the pin and save buttons; the first click on either
     * button removes its pending callback.
     */
    private val handlerPin = Handler()
    private val handlerSave = Handler()
    private lateinit var edtNameNote: EditText
    /**
     * Index into Common.TEMPLATES of the template in use, saved as the template field.
     */
    private var templatePosition = 0
    private lateinit var layoutTitleCustomCell: RelativeLayout
    private lateinit var imgTemplates: ImageView
    /**
     * Measuring view kept at the cell text size and line count; its height is copied to
     * heightItemPx on each layout.
     */
    private lateinit var tvCheckHeight: TextView
    private lateinit var tvDetailNameNote: TextView
    private var rowSelected = 0
    private lateinit var dialogSetPass: Dialog

    private lateinit var layoutManagerCreateImg: GridLayoutManager
    private lateinit var edtNewPass: EditText
    private var showNewPass = false
    private lateinit var edtConfirmPass: EditText
    private var showConfirmPass = false
    private lateinit var imgEyeNewPass: ImageView
    private lateinit var imgEyeConfirmPass: ImageView
    private lateinit var tvCancelPassword: TextView
    private lateinit var tvOkPassword: TextView
    private lateinit var tvDetailNewPass: TextView
    private lateinit var tvDetailConfirmPass: TextView
    private lateinit var dialogSetTypeItem: Dialog

    private lateinit var layoutActionCustomCell: LinearLayout
    /**
     * How the screen was opened, read from KEY_INTENT_ACTION_START_FRAGMENT. 1 builds a new pinned
     * note from the first template, 2 reads the note from argument JSON, and any other value loads
     * idNote from the database or builds a new unpinned note.
     */
    private var actionStart = 0//: ban đầu 1 là thêm 0 sửa
    /**
     * TextView whose text follows edtInput while typing. It is null when nothing is being edited,
     * and then the TextWatcher writes nowhere.
     */
    private var txtTarget: TextView? = null
    /**
     * Creation time in whole seconds since the epoch, stored with new notes and sent with pin
     * requests.
     */
    private var timeCreate=0

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("onCreateView", "ed")
    }

    /**
     * Inflates the layout, registers a listener with AdManager whose callbacks do nothing here,
     * listens for the KEY_REQUEST_REFRESH_SST result, then calls config and action in that order.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_timetable, container, false)
        AdManager.getInstanceAd()
            .setInput(context, object : ClickAdListener {
                override fun onClickAd() {
                }

                override fun onCloseAd() {
                }
            })
        //sự kiện của fragment
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, bundle ->
            Log.d("setFragmentResultListener", bundle.getBoolean("KEY_BUNDLE_VIP").toString())
            // A result with KEY_BUNDLE_VIP set shows a toast first; any result then applies the
            // theme again.
            if (bundle.getBoolean("KEY_BUNDLE_VIP")) Toast.makeText(
                context,
                getString(R.string.resultVip),
                Toast.LENGTH_LONG
            ).show()
            // The theme is picked only from lightMode as it stands when the result arrives.
            if (lightMode) Common.setLightTheme(
                activity, context
            )
            else Common.setDarkTheme(activity, context)
        }
        // config must come before action: the click listeners that action attaches use the views,
        // preferences, adapter and bottom sheet that config assigns.
        config()

        action()
        return rootView

    }

    /**
     * Sets up the whole screen in one pass. It finds the views, reads the arguments, fills
     * arrayListTimetable according to actionStart, styles the header and icons, sizes the note
     * once layoutNoteContent has a size, and builds the shared adapter and both grids. The
     * dialogs, guide popups and bottom sheet come last.
     */
    @SuppressLint("MissingInflatedId")
    private fun config() {
        Log.d("onCreateView", "ok")
        (activity as MainActivity).setupDrawer(this)
        context?.let { sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE) }
        // Needs an attached fragment: with no context the !! throws before any view is set up.
        database = context?.let { UserDatabase.getDatabase(it) }!!
        layoutNoteContent =
            rootView.findViewById(R.id.layout_note_content)
        layoutBitmapNote =
            rootView.findViewById(R.id.layout_create_widget)
        tvHeader =
            rootView.findViewById(R.id.txt_title_timetable)
        tvHeaderCreate =
            rootView.findViewById(R.id.txt_title_create)
        imgBgNote =
            rootView.findViewById(R.id.img_bg_timetable)
        imgBgCreate =
            rootView.findViewById(R.id.img_bg_create)
        viewContrast =
            rootView.findViewById(R.id.view_contrast)
        viewContrastCreate =
            rootView.findViewById(R.id.view_contrast_create)
        recyclerViewContent =
            rootView.findViewById(R.id.recycler_timetable)
        recyclerGenPicture =
            rootView.findViewById(R.id.recycler_create_widget)
        layoutParent =
            rootView.findViewById(R.id.layout_parent)
        imgPinNote =
            rootView.findViewById(R.id.img_pin)
        imgSave =
            rootView.findViewById(R.id.img_save)
        imgSetPass =
            rootView.findViewById(R.id.img_lock)
        imgTemplates =
            rootView.findViewById(R.id.img_templates)
        tvSize =
            rootView.findViewById(R.id.txt_size)
        imgSetColor =
            rootView.findViewById(R.id.img_color)
        imgCellCount =
            rootView.findViewById(R.id.img_cell_number)
        imgSetTypeItem =
            rootView.findViewById(R.id.img_type_item)
        lottieAnimationPin = rootView.findViewById(R.id.ltv_animation_pin)
        lottieAnimationSave = rootView.findViewById(R.id.ltv_animation_save)
        lottieAnimationColor = rootView.findViewById(R.id.ltv_animation_color)
        lottieAnimationTextSize = rootView.findViewById(R.id.ltv_animation_size)
        lottieAnimationTemplates = rootView.findViewById(R.id.ltv_animation_tempaltes)
        lottieAnimationColumnRow = rootView.findViewById(R.id.ltv_animation_number)
        lottieAnimationTypeCell = rootView.findViewById(R.id.ltv_animation_type_item)

        viewBlur = rootView.findViewById(R.id.view_blur)
        layoutActionCustomCell =
            rootView.findViewById(R.id.layout_action_custom_color)
        checkBoxAll = rootView.findViewById(R.id.check_box_all)
        layoutTitleCustomCell =
            rootView.findViewById(R.id.layout_title_select_cell_for_custom)
        layoutBTS = rootView.findViewById(R.id.layout_bottom_sheet)
        viewOutSideBottomSheet = rootView.findViewById(R.id.view_outside_bottom_sheet)
        viewOutSideBottomSheet.visibility = View.GONE
        layoutTitleCustomCell.visibility = View.GONE
        edtInput = rootView.findViewById(R.id.edt_input)
        layoutInput = rootView.findViewById(R.id.layout_input_text)
        layoutAction = rootView.findViewById(R.id.layout_setting_note)
        imgDoneInput = rootView.findViewById(R.id.img_done)
        imgBold = rootView.findViewById(R.id.img_bold)
        imgItalic = rootView.findViewById(R.id.img_italic)
        tvCheckHeight = rootView.findViewById(R.id.txt_check_height)

        // Clips layoutBitmapNote to a rectangle with 32dp corners, sized from its measured width
        // and height whenever the outline is queried.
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
        // Runs after every layout of tvCheckHeight, so each setTextSize or setLines call made on
        // it elsewhere refreshes heightItemPx before the next save.
        tvCheckHeight.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            Utils.LogD("check_size: ${tvCheckHeight.height}")
            heightItemPx = tvCheckHeight.height
        }

        // Mirrors edtInput into txtTarget on each change, so the cell or header shows the text
        // while typing; the model only changes when notifyItemTable commits it.
        edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("checkTextChange", edtInput.text.toString())

                txtTarget?.text = edtInput.text
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })


        arguments?.let {
            // Both default to 0 when missing, which leads to no stored id and the last branch
            // below.
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
        }


        // Emptied here and filled by one of the branches below. loadTemplate styles only cells
        // that already exist when it runs, so the grid is built before it is called.
        arrayListTimetable = arrayListOf()

        // Header text from the header string resource; the trailing !! throws when the fragment
        // has no context.
        context?.getString(R.string.header)?.let {
            itemHeader =
                TimetableItem(it, textColorItemDefault, "#00000000", 1, 1, 1, 1)
        }!!


        // Reset before loading, because the value is shared through the companion object and may
        // still hold the state of a previous note.
        noteStatusToSave = 1

        // actionStart 1 starts a new pinned note from the current template. loadTemplate runs
        // once the grid is built, so the template styles its cells.
        if (actionStart == 1) {
            isPinned = true
            noteStatusToSave = 1

            // columnCount and rowCount are still 3 here, so this builds a 3 by 3 grid of empty
            // cells in the default colours, which loadTemplate then restyles.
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
            // templatePosition is still 0, so the first entry of Common.TEMPLATES is applied.
            loadTemplate(Common.TEMPLATES[templatePosition])
        } else if (actionStart == 2) {
            getDataArguments()
        } else {
            // A stored note is loaded only when an id came in. If getNoteByID returns null,
            // loadDataView is skipped and the list stays empty.
            if (idNote != 0) {
                myNote = database.userDao().getNoteByID(idNote)
                myNote?.let {
                    loadDataView()
                }
            } else {
                // No id: the same empty 3 by 3 grid as a new pinned note, but isPinned stays
                // false.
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
                loadTemplate(Common.TEMPLATES[templatePosition])
            }
        }
        // From here on the header, size label and icons are drawn from whatever the branch above
        // loaded. The header text is 1.5 times the cell size, for example 18sp when textSize is
        // 12.
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        tvHeader.setTextColor(
            Color.parseColor(itemHeader.textColor)
        )
        tvHeader.text = itemHeader.value
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 1.5f)
        tvHeaderCreate.setTextColor(
            Color.parseColor(itemHeader.textColor)
        )
        tvHeaderCreate.text = itemHeader.value
        tvHeaderCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 1.5f)

        // Four fonts cover the bold and italic flags; for example, bold 1 and italic 0 pick
        // roboto_bold. Each !! throws if the fragment has no context.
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
        // Tint rule used across the screen: colorPrimary for a saved note (status 3), black86
        // while there are unsaved changes.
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
        // The pin icon follows the same colours: colorPrimary when pinned, black86 otherwise.
        if (isPinned)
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
        // From API 30 the real metrics of the activity's display are read; earlier versions read
        // the deprecated default display. When the display is null the metrics stay zero.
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
        // If layoutNoteContent already has a finished layout, the note is sized at once. Otherwise
        // a listener waits for the first layout, removes itself so it runs only once, and sizes
        // the note then. A zero width or height is ignored in both cases.
        layoutNoteContent.apply {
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

        // Stays attached for as long as the view exists, but only resizes while refreshLayout is
        // true, so each request is served once by the next layout change.
        layoutNoteContent.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val widthContent = v.width
            val heightContent = v.height
            if (widthContent > 0 && heightContent > 0) {
                if (refreshLayout) {
                    refreshLayout(widthContent, heightContent)
                }
            }
        }
        // One adapter feeds both grids, so any notify call updates the editor and the picture grid
        // together. textSize, typeBorder, borderColor and lineCount are copied in now, so later
        // changes must be pushed to its fields as well.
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
        // Both layout managers use columnCount spans in vertical order, which lays positions out
        // row by row; actionChangeSizeTable keeps their spanCount in step.
        gridLayoutManager = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
        layoutManagerCreateImg = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
        recyclerViewContent.layoutManager = gridLayoutManager
        recyclerViewContent.adapter = timetableAdapter
        recyclerGenPicture.layoutManager = layoutManagerCreateImg
        recyclerGenPicture.adapter = timetableAdapter

        var heightCreateOld = 0
        // When the picture grid changes height, its background and contrast views shrink to 1 by 1
        // pixel; the layoutBitmapNote listener below then stretches them to that container's new
        // size.
        recyclerGenPicture.addOnLayoutChangeListener{ v, _, _, _, _, _, _, _, _ ->
            if (v.height != heightCreateOld) {
                val imgParams = imgBgCreate.layoutParams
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
        // On each height change, imgBgCreate and viewContrastCreate take the container's width and
        // height. The background image is redrawn 300 ms later, reading imgBgCreate.width and
        // height at that point rather than in the same pass in which the params were set.
        layoutBitmapNote.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            Utils.LogD("checkLayoutCreate: ${v.height} -- ${v.width} -- $left -- $top-$right- $bottom-$oldLeft-$oldTop-$oldRight-$oldBottom")
        if (v.height != heightCreateParentOld) {
                val imgParams = imgBgCreate.layoutParams
                imgParams.width = v.width
                imgParams.height = v.height
                imgBgCreate.layoutParams = imgParams
                val contrastParams = viewContrastCreate.layoutParams
                contrastParams.width = v.width
                contrastParams.height = v.height
                viewContrastCreate.layoutParams = contrastParams
                Handler(Looper.getMainLooper()).postDelayed({
                    // typeBackground 1 paints backgroundContent as a flat colour; the other types
                    // decode the asset at the view's current size.
                    if (typeBackground == 1) {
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
                                    widthPx = imgBgCreate.width,
                                    heightPx = imgBgCreate.height
                                )
                            )
                        }
                    }
                }, 300)
                // Remembered so the next callback with the same height does nothing.
                heightCreateParentOld = v.height
            }
        }
        context?.let {
            // The first-visit flag stays true until the manual button is clicked. The frames
            // alternate the normal and the larger icon for 500, 100, 100, 100 and 500 ms, a 1300
            // ms loop that repeats because isOneShot is false.
            if (sharedPreferences.getBoolean("KEY_SFR_FIRST_TABLE", true)) {
                manualAnimation.run {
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
                    isOneShot = false
                    start()
                }
                (rootView.findViewById(R.id.img_manual) as ImageView).run {
                    setImageDrawable(manualAnimation)
                }
            } else {
                (rootView.findViewById(R.id.img_manual) as ImageView).run {
                    setImageDrawable(it.getDrawable(R.drawable.ic_manual))
                }
            }
        }

        // These run last because they read widthScreen, sharedPreferences and views assigned
        // above; configBTS creates bottomSheetBehavior, which later handlers use.
        configDialogTypeItem()
        configDialogExit()
        configPopupManual()
        configHandleAnimationManual()
        configBTS()
    }

    //region get data from arguments
    private fun getDataArguments() {

        // Builds the note from the bundle's JSON string. It starts as a new pinned note, and the
        // widget check at the end clears the pin when no widget carries idNote.
        isPinned = true
        noteStatusToSave = 1

        val arguments = arguments
        if (arguments != null) {
            // A missing id falls back to the current time in seconds, truncated to Int.
            idNote = arguments.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())

            widthNoteAppWidget = arguments.getInt(
                "KEY_ARGUMENTS_MAX_WIDTH",
                162
            )
            heightNoteAppWidget = arguments.getInt(
                "KEY_ARGUMENTS_MAX_HEIGHT",
                108
            )
            password =
                arguments.getString("KEY_ARGUMENTS_PASSWORD", "")
            reminiscentName =
                arguments.getString("KEY_ARGUMENT_NAME", "")

            // Without KEY_ARGUMENTS_CONTENT_JSON nothing below runs and arrayListTimetable stays
            // empty.
            val contentJson = arguments.getString("KEY_ARGUMENTS_CONTENT_JSON")

            if (contentJson != null) {

                val jsonObjectMain = JSONObject(contentJson)

                // The template runs before the columns are parsed, so with an empty list it only
                // refreshes arrayListTimetableTemplates and the template settings; the stored
                // values read next replace textSize, the background and the border.
                templatePosition = jsonObjectMain.optInt("template", 0)

                loadTemplate(Common.TEMPLATES[templatePosition])

                textSize = jsonObjectMain.getInt("textSize")

                typeBackground = jsonObjectMain.getInt("typeBackground")

                backgroundContent = jsonObjectMain.getString("background")

                // Optional fields fall back: contrastColor to a transparent colour,
                // notePictureName to empty and lineCount to 1. The other keys are required, and
                // getInt or getString throws a JSONException when one is missing.
                hexColorContrast = jsonObjectMain.optString(
                    "contrastColor",
                    "#00000000"
                )

                notePictureName = jsonObjectMain.optString("notePictureName", "")

                // The header is rebuilt, dropping the style loadTemplate gave it; its background
                // is always transparent and both default flags are 1.
                val jsonObjectItemHeader = jsonObjectMain.getJSONObject("itemHeader")
                val valueHeader = jsonObjectItemHeader.getString("value")
                val isBoldHeader = jsonObjectItemHeader.getInt("bold")
                val isItalicHeader = jsonObjectItemHeader.getInt("italic")
                val textColorHeader = jsonObjectItemHeader.getString("textColor")
                itemHeader = TimetableItem(value = valueHeader,
                    textColor = textColorHeader,
                    backgroundColor = "#00000000",
                    bold = isBoldHeader,
                    italic = isItalicHeader,
                    isDefaultTextColor = 1,
                    isDefaultBackgroundColor = 1
                )

                typeBorder = jsonObjectMain.getInt("typeBorder")
                borderColor = jsonObjectMain.getString("borderColor")

                lineCount = jsonObjectMain.optInt("lineCount", 1)
                Utils.LogD("checkLineCount: $lineCount")

                // Each columnList entry holds a listTimetableItem array, and every cell key read
                // below is required.
                val jsonArrayColumnList = jsonObjectMain.getJSONArray("columnList")

                val sizeOfColumnList = jsonArrayColumnList.length()
                for (i in 0 until sizeOfColumnList) {

                    val jsonObjectColumn = jsonArrayColumnList.getJSONObject(i)

                    val jsonArrayTimetableItem =
                        jsonObjectColumn.getJSONArray("listTimetableItem")

                    val listTimetableItem = ArrayList<TimetableItem>()
                    val sizeOfTimetableItemList = jsonArrayTimetableItem.length()
                    for (j in 0 until sizeOfTimetableItemList) {
                        val jsonObjectTimetableItem = jsonArrayTimetableItem.getJSONObject(j)
                        val value = jsonObjectTimetableItem.getString("value")
                        val textColor = jsonObjectTimetableItem.getString("textColor")
                        val backgroundColor = jsonObjectTimetableItem.getString("backgroundColor")
                        val bold = jsonObjectTimetableItem.getInt("bold")
                        val italic = jsonObjectTimetableItem.getInt("italic")
                        val isDefaultTextColor = jsonObjectTimetableItem.getInt("isDefaultTextColor")
                        val isDefaultBackgroundColor = jsonObjectTimetableItem.getInt("isDefaultBackgroundColor")

                        listTimetableItem.add(TimetableItem(value, textColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor))
                    }

                    arrayListTimetable.add(TimetableColumn(listTimetableItem))

                }

                // The counts come from the parsed data. rowCount is taken from the first column,
                // so columnList needs at least one column and the others are expected to have its
                // length.
                columnCount = arrayListTimetable.size
                rowCount = arrayListTimetable[0].listTimetableItem.size

                // kiem tra trang thai ghim noteAppwidget
                context?.let {

                    val appWidgetManager = AppWidgetManager.getInstance(it)
                    val appWidgetIds =
                        appWidgetManager.getAppWidgetIds(ComponentName(it, TimetableAppWidgetProvider::class.java))
                    // The pin holds only while some TimetableAppWidgetProvider widget id equals
                    // idNote. The loop breaks on a match; reaching the last id without one clears
                    // isPinned and the pin column. With ids [5, 9], idNote 9 breaks at index 1 and
                    // idNote 7 is cleared there; no widgets at all clears it too.
                    if (appWidgetIds.isNotEmpty()) {
                        for (i in appWidgetIds.indices) {
                            if (idNote == appWidgetIds[i]) {
                                break
                            }
                            if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1 ) {
                                isPinned = false
                                database.userDao().updatePinNoteById(idNote, 0)
                            }

                        }
                    } else {
                        isPinned = false
                        database.userDao().updatePinNoteById(idNote, 0)
                    }
                }

            }
        }

        // Keeps the measuring view in step with the loaded text size and line count, so
        // heightItemPx matches before a save.
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        tvCheckHeight.setLines(lineCount)
    }
    //endregion

    //region get data from local db
    private fun loadDataView() {

        // Loads from myNote, which must be non-null. The row comes from the database, so the note
        // starts as saved (status 3).
        noteStatusToSave = 3

        //region gan cac gia tri tu database vao cac bien tuong ung
        myNote!!.let {
            // The pin flag, times, widget size, password and name come from the row's columns;
            // everything else comes from its contentJson, parsed in the same layout as
            // getDataArguments.
            isPinned = it.pin == 1
            timeCreate = it.timeSecondCreate
            widthNoteAppWidget = it.maxWidth
            heightNoteAppWidget = it.maxHeight
            password = it.password
            reminiscentName = it.name


            val jsonObjectMain = JSONObject(it.contentJson)

            // As with the arguments, the template is applied before the columns exist, and its
            // values are overwritten by the stored ones read next.
            templatePosition = jsonObjectMain.optInt("template", 0)

            loadTemplate(Common.TEMPLATES[templatePosition])

            textSize = jsonObjectMain.getInt("textSize")

            typeBackground = jsonObjectMain.getInt("typeBackground")

            backgroundContent = jsonObjectMain.getString("background")

            hexColorContrast = jsonObjectMain.optString(
                "contrastColor",
                "#00000000"
            )

            notePictureName = jsonObjectMain.optString("notePictureName", "")

            val jsonObjectItemHeader = jsonObjectMain.getJSONObject("itemHeader")
            val valueHeader = jsonObjectItemHeader.getString("value")
            val isBoldHeader = jsonObjectItemHeader.getInt("bold")
            val isItalicHeader = jsonObjectItemHeader.getInt("italic")
            val textColorHeader = jsonObjectItemHeader.getString("textColor")

            lineCount = jsonObjectMain.optInt("lineCount", 1)
            Utils.LogD("checkLineCount: $lineCount")

            itemHeader = TimetableItem(value = valueHeader,
                textColor = textColorHeader,
                backgroundColor = "#00000000",
                bold = isBoldHeader,
                italic = isItalicHeader,
                isDefaultTextColor = 1,
                isDefaultBackgroundColor = 1
            )

            typeBorder = jsonObjectMain.getInt("typeBorder")
            borderColor = jsonObjectMain.getString("borderColor")

            val jsonArrayColumnList = jsonObjectMain.getJSONArray("columnList")
            val sizeOfColumnList = jsonArrayColumnList.length()
            for (i in 0 until sizeOfColumnList) {
                val jsonObjectColumn = jsonArrayColumnList.getJSONObject(i)

                val jsonArrayTimetableItem =
                    jsonObjectColumn.getJSONArray("listTimetableItem")

                val listTimetableItem = ArrayList<TimetableItem>()
                val sizeOfTimetableItemList = jsonArrayTimetableItem.length()
                for (j in 0 until sizeOfTimetableItemList) {
                    val jsonObjectTimetableItem = jsonArrayTimetableItem.getJSONObject(j)
                    val value = jsonObjectTimetableItem.getString("value")
                    val textColor = jsonObjectTimetableItem.getString("textColor")
                    val backgroundColor = jsonObjectTimetableItem.getString("backgroundColor")
                    val bold = jsonObjectTimetableItem.getInt("bold")
                    val italic = jsonObjectTimetableItem.getInt("italic")
                    val isDefaultTextColor = jsonObjectTimetableItem.getInt("isDefaultTextColor")
                    val isDefaultBackgroundColor = jsonObjectTimetableItem.getInt("isDefaultBackgroundColor")

                    listTimetableItem.add(TimetableItem(value, textColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor))
                }

                arrayListTimetable.add(TimetableColumn(listTimetableItem))
            }

            // Same rule as for the arguments: contentJson must hold at least one column.
            columnCount = arrayListTimetable.size
            rowCount = arrayListTimetable[0].listTimetableItem.size

            context?.let { _context ->
                val appWidgetManager = AppWidgetManager.getInstance(_context)
                val appWidgetIds =
                    appWidgetManager.getAppWidgetIds(ComponentName(_context, TimetableAppWidgetProvider::class.java))
                // Same widget check as getDataArguments: a stored pin flag is dropped, in memory
                // and in the database, when no widget id equals idNote.
                if (appWidgetIds.isNotEmpty()) {
                    for (i in appWidgetIds.indices) {
                        if (idNote == appWidgetIds[i]) {
                            break
                        }
                        if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1 ) {
                            isPinned = false
                            database.userDao().updatePinNoteById(idNote, 0)
                        }

                    }
                } else {
                    isPinned = false
                    database.userDao().updatePinNoteById(idNote, 0)
                }
            }

        }

        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        tvCheckHeight.setLines(lineCount)
    }
    //endregion

    /**
     * Gán sự kiện cho các view của màn hình
     */
    private fun action() {
        // Back: with unsaved changes (status not 3) the exit dialog asks what to do. A saved note
        // tries to show an ad, falls back to the rating dialog when showAd returns false, and
        // replaces this fragment with NotesFragment either way.
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(edtInput, context)
            if (noteStatusToSave != 3) {
                dialogExit.show()
            } else {
                activity?.let {
                    if (!AdManager.getInstanceAd()
                            .showAd(activity = it)
                    ) {
                        context?.let { t ->
                            Exiting.dialogRating(
                                t,
                                (widthScreen * 0.9).toInt(),
                                this,
                                this
                            )
                        }
                    }
                    it.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(
                            R.id.fragment_container,
                            NotesFragment::class.java,
                            null, null
                        )
                        .commit()
                }
            }
        }

        // Each control sets its guide flag on first use, so configPopupManual skips that tip next
        // time. This one passes the current column, row and line counts to SizeTableFragment in
        // the bottom-sheet container.
        imgCellCount.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_COUNT_COLUMN", columnCount)
            bundle.putInt("KEY_ARGUMENT_COUNT_ROW", rowCount)
            bundle.putInt("KEY_ARGUMENT_COUNT_LINE", lineCount)
            val sizeTableFragment = SizeTableFragment()
            sizeTableFragment.arguments = bundle
            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, sizeTableFragment)
                .commit()
        }

        /**
         * Hiển thị bàn phím khi click vào title
         */
        tvHeader.setOnClickListener {
            // A pending cell edit is committed before the header takes over, so its text is not
            // lost.
            if (txtTarget != null) {
                notifyItemTable()
            }
            // txtTarget is cleared before edtInput is rewritten, so the TextWatcher cannot copy
            // the header's text into the previous target.
            txtTarget = null
            Log.d("showKeyboard", "0")
            edtInput.setText("")

            edtInput.setText(tvHeader.text)
            edtInput.setSelection(edtInput.text.length)
            txtTarget = tvHeader
            activity?.let { activity -> Common.showKeyboard(activity, edtInput) }

            // The bold and italic icons show the header's current style.
            if (itemHeader.bold == 1) {
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let {
                        ContextCompat.getColorStateList(
                            it, R.color.colorPrimary
                        )
                    })
            } else {
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let {
                        ContextCompat.getColorStateList(
                            it, R.color.black86
                        )
                    })
            }
            if (itemHeader.italic == 1) {
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let {
                        ContextCompat.getColorStateList(
                            it, R.color.colorPrimary
                        )
                    })
            } else {
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let {
                        ContextCompat.getColorStateList(
                            it, R.color.black86
                        )
                    })
            }

            // The caches take the header's style, so the bold and italic buttons and
            // notifyItemTable act on the header.
            boldCache=itemHeader.bold
            italicCache=itemHeader.italic

            backgroundColorItemCache=itemHeader.backgroundColor
            textColorItemCache=itemHeader.textColor
            isDefaultTextColorCache=itemHeader.isDefaultTextColor
            isDefaultBackgroundColorCache=itemHeader.isDefaultBackgroundColor

        }

        /**
         * chọn màu cho item
         */
        imgSetColor.setOnClickListener {
            // Marks the colour guide as seen, then opens CustomUiBTSTableFragment in the
            // bottom-sheet container.
            if (!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            }

            val customUiFragment = CustomUiBTSTableFragment()

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, customUiFragment)
                .commit()
        }

        /**
         * set Kích thước text
         */
        tvSize.setOnClickListener {
            // Marks the size guide as seen and hands the current text size and screen width to
            // TextSizeBTSFragment.
            if (!sharedPreferences.getBoolean("KEY_SFR_SIZE_MANUAL_3", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SIZE_MANUAL_3", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", textSize)
            bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", widthScreen)
            val textSizeFragment = TextSizeBTSFragment()
            textSizeFragment.arguments = bundle

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, textSizeFragment)
                .commit()
        }

        /**
         * Đổi kiểu item
         */
        imgSetTypeItem.setOnClickListener {
            // Marks the cell-type guide as seen, then opens TypeCellTableFragment in the
            // bottom-sheet container.
            if (!sharedPreferences.getBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", true).apply()
            }

            val typeCellFragment = TypeCellTableFragment()

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, typeCellFragment)
                .commit()
        }


        /**
         * Lưu lại bản note
         */
        imgSave.setOnClickListener {
            // The first click also cancels the pending save guide and hides it if it is already
            // playing. Every click then calls saveNote, which does nothing when the note is
            // already saved.
            if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()
                handlerSave.removeCallbacksAndMessages(null)
                if(lottieAnimationSave.isAnimating){
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }
            saveNote()
        }

        imgPinNote.setOnClickListener {
            // The first click cancels the pending pin guide the same way.
            if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()
                handlerPin.removeCallbacksAndMessages(null)
                if(lottieAnimationPin.isAnimating){
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }
            // Only an unpinned note starts a pin request; clicks on a pinned note change nothing
            // beyond the guide flag.
            if (!isPinned) {
                // Large tables are rendered to a JPG first, because the content string below
                // carries notePictureName.
                if(rowCount*columnCount>Common.MAX_SIZE_TABLE){
                    context?.let {
                        Utils.LogD("CheckLogxx: "+layoutBitmapNote.width+" -- "+ layoutBitmapNote.height)
                        val bitmap =
                            Common.viewToBitmap(layoutBitmapNote, it)
                        if (notePictureName.isEmpty()) {
                            notePictureName = System.currentTimeMillis().toString()
                        }
                        Utils.LogD("CheckLogxx: 1")
                        Common.saveBitmapToJPG(it, bitmap, notePictureName)

                        Utils.LogD("CheckLogxx: 3")
                    }
                }

                context?.let {

                    // Serialises the current state in the same shape that saveNote stores.
                    val strContent = Common.objectTimetableToString(
                        TimetableContent(
                            textSize,
                            typeBackground,
                            backgroundContent,
                            typeBorder,
                            borderColor,
                            columnCount,
                            arrayListTimetable,
                            itemHeader,
                            align,
                            templatePosition,
                            hexColorContrast,
                            lineCount,
                            heightItemPx,
                            notePictureName
                        )
                    )
                    Utils.LogD("CheckLogxx: $strContent")
                    val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(it)
                    val myProvider = ComponentName(
                        it,
                        TimetableAppWidgetProvider::class.java
                    )
                    // Pinning needs launcher support. Without it, or when requestPinAppWidget
                    // returns false, a tutorial dialog is shown instead.
                    if (widgetManager.isRequestPinAppWidgetSupported) {
                        // A fresh creation time is stamped on each pin request.
                        timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                        // The same id, content, widget type, save status, time, size, password and
                        // name go into the PendingIntent and into Utils.cachePinWidget.
                        val pi: PendingIntent = WidgetPinnedReceiver.getPendingIntent(
                            it,
                            idNote,
                            strContent,
                            Common.TIMETABLE_WIDGET_TYPE,
                            noteStatusToSave,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password, reminiscentName
                        )
                        Utils.cachePinWidget =
                            Utils.CachePinWidget(
                                idNote, strContent,
                                Common.TIMETABLE_WIDGET_TYPE,
                                noteStatusToSave,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password, reminiscentName
                            )
                        val typeBundle = Bundle()
                        typeBundle.putBoolean("request", true)
                        // The extras bundle carries only request = true.
                        val res = widgetManager.requestPinAppWidget(myProvider, typeBundle, pi)
                        Log.d("checkpined", "" + res)
                        if (!res) {
                            Common.dialogTutorialPin(it, widthScreen)
                        }
                    } else {
                        // Xử lý khi không hỗ trợ yêu cầu ghim widget
                        Common.dialogTutorialPin(it, widthScreen)
                    }
                }
            }
        }

        rootView.findViewById<ImageView>(R.id.img_light).setOnClickListener {
            // Flips the theme; setModeTheme redraws icons, title and backgrounds.
            lightMode = !lightMode
            setModeTheme()
        }

        rootView.findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            // Opening the manual ends the first-visit pulse for good and shows the manual dialog
            // at 0.9 by 1.4 times the screen width.
            context?.let {

                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_TABLE", false).apply()

                if (manualAnimation.isRunning) {
                    manualAnimation.stop()
                }

                val dialog = Dialog(it)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_table)
                val window: Window? = dialog.window
                window?.setLayout(
                    (widthScreen * 0.9).toInt(), (widthScreen * 1.4).toInt()
                )
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }

        }

        //Chọn thiết kế mẫu
        imgTemplates.setOnClickListener {
            // Marks the template guide as seen and opens TemplateTableFragment in the bottom-sheet
            // container.
            if (!sharedPreferences.getBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6", true)
                    .apply()
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, TemplateTableFragment()).commit()
        }

        //Mật khẩu
        imgSetPass.setOnClickListener {
            // Only VIP users reach the password dialog; others get the VIP dialog, whose callback
            // adds VIPFragment on the back stack.
            if (MainActivity.isVip) {
                configDialogPass()
            } else {
                context?.let {
                    val callback: () -> Unit = {
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container, VIPFragment())
                            ?.addToBackStack(null)
                            ?.commit()
                    }
                    Common.dialogGoToVIP(it, widthScreen, 1, callback)
                }
            }
        }

        viewOutSideBottomSheet.setOnClickListener {
            // Only an expanded sheet is hidden; the outside layer is shown only in that state.
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        rootView.findViewById<View>(R.id.view_bg).setOnClickListener {
            // Clicking the background only hides the keyboard.
            Utils.LogD("checkClickOut")
            Common.hideSoftKeyboard(edtInput, context)
        }

        rootView.findViewById<TextView>(R.id.txt_cancel_custom).setOnClickListener {
            // Cancel leaves cell selection without changing any colour: the grid drops back below
            // viewBlur, selection mode ends and refreshLayout is requested, so the next layout
            // sizes the note again.
            refreshLayout = true
            layoutNoteContent.elevation = 0F
            viewBlur.elevation = 1F
            layoutActionCustomCell.visibility = View.GONE
            viewBlur.visibility = View.GONE
            timetableAdapter.customType = false
            context?.let {
                activity?.window?.statusBarColor = ContextCompat.getColor(it, R.color.backgroundMain)
            }

            layoutTitleCustomCell.visibility = View.GONE

            timetableAdapter.notifyDataSetChanged()
        }

        rootView.findViewById<TextView>(R.id.txt_ok_custom).setOnClickListener {

            // OK opens the colour picker for the action chosen in actionCustomColorCell, starting
            // from the matching default colour. The isCustom flags stay set, so eventColorObject
            // later colours just the selected cells.
            layoutTitleCustomCell.visibility = View.GONE

            if (actionSetColor == Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM) {
                val customColorFragment = CustomColorFragment()

                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionSetColor)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", textColorItemDefault)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    getString(R.string.textColorDefault)
                )

                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()

            } else if (actionSetColor == Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM) {
                val customColorFragment = CustomColorFragment()

                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionSetColor)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorItemDefault)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    getString(R.string.backgroundColorDefault)
                )

                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }
            // OK and Cancel both restore the normal status bar colour.
            context?.let {
                activity?.window?.statusBarColor = ContextCompat.getColor(it, R.color.backgroundMain)
            }

            layoutNoteContent.elevation = 1F
            viewBlur.elevation = 1F
            layoutActionCustomCell.visibility = View.GONE
            viewBlur.visibility = View.GONE
            timetableAdapter.customType = false

            timetableAdapter.notifyDataSetChanged()
        }

        // Selects or clears every cell at once, then redraws the whole grid.
        checkBoxAll.setOnCheckedChangeListener { _, isChecked ->
            for (i in arrayListTimetable.indices) {
                for (k in arrayListTimetable[i].listTimetableItem.indices) {
                    arrayListTimetable[i].listTimetableItem[k].isCustom = isChecked
                }
            }
            timetableAdapter.notifyDataSetChanged()
        }

        imgBold.setOnClickListener {
            // Toggles the cached bold flag and shows it on the icon and in txtTarget at once; the
            // model changes only in notifyItemTable. After resetCacheEditText the flag is -1, so
            // the first click turns it on.
            if (boldCache == 1) {
                boldCache = 0
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let { context ->
                        ContextCompat.getColorStateList(context, R.color.black86)
                    })
            } else {
                boldCache = 1
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let { context ->
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
                    })
            }

            context?.let {ct ->
                if (txtTarget != null) {
                    // Same four-font choice as for the header, taken from the cached flags.
                    val typeFace: Typeface? = if (boldCache == 1) {
                        if (italicCache == 1) {
                            ResourcesCompat.getFont(ct, R.font.roboto_bold_italic)
                        } else {
                            ResourcesCompat.getFont(ct, R.font.roboto_bold)
                        }
                    } else {
                        if (italicCache == 1) {
                            ResourcesCompat.getFont(ct, R.font.roboto_italic)
                        } else {
                            ResourcesCompat.getFont(ct, R.font.roboto_regular)
                        }
                    }
                    txtTarget!!.typeface = typeFace
                    if (txtTarget == tvHeader) {
                        tvHeader.typeface = typeFace
                    }

                }
            }
        }

        /**
         * set In nghiêng vào ô text
         */
        imgItalic.setOnClickListener {
            // Italic works like bold, on italicCache, and combines with the cached bold flag into
            // one of four fonts.
            if (italicCache == 1) {
                italicCache = 0
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let { context ->
                        ContextCompat.getColorStateList(context, R.color.black86)
                    })
            } else {
                italicCache = 1
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let { context ->
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
                    })
            }

            context?.let {ct ->
                if (txtTarget != null) {
                    val typeFace: Typeface? = if (boldCache == 1) {
                        if (italicCache == 1) {
                            ResourcesCompat.getFont(ct, R.font.roboto_bold_italic)
                        } else {
                            ResourcesCompat.getFont(ct, R.font.roboto_bold)
                        }
                    } else {
                        if (italicCache == 1) {
                            ResourcesCompat.getFont(ct, R.font.roboto_italic)
                        } else {
                            ResourcesCompat.getFont(ct, R.font.roboto_regular)
                        }
                    }
                    txtTarget!!.typeface = typeFace
                    if (txtTarget == tvHeader) {
                        tvHeader.typeface = typeFace
                    }

                }
            }
        }


        /**
         * xác nhận khi bấm 'Done'
         */
        imgDoneInput.setOnClickListener {
            // The header commits at once. For a cell, the last position only hides the keyboard;
            // otherwise the grid scrolls to the next position when the adapter has a view for it.
            // With 9 cells, prePosition 8 hides the keyboard and prePosition 4 scrolls to 5. The
            // cell text reaches the model when notifyItemTable runs on the next cell click or when
            // the keyboard is reported hidden.
            if (txtTarget == tvHeader) {
                notifyItemTable()
                Common.hideSoftKeyboard(edtInput, context)
            } else {
                if (timetableAdapter.itemCount - 1 <= prePosition) {
                    Common.hideSoftKeyboard(edtInput, context)

                } else {
                    if (timetableAdapter.getNextViewInput(prePosition + 1) != null) {
                        val newPositionScroll = min(
                            timetableAdapter.itemCount - 1,
                            prePosition + 1
                        )
                        Utils.LogD("checkScrollP ${prePosition + 1}")
                        recyclerViewContent.smoothScrollToPosition(newPositionScroll)
                    }

                }
            }
        }
    }

    /**
     * Writes the text in edtInput and the cached style into the selected cell or the header, marks
     * the note as changed and clears the edit state. Callers check txtTarget first; for a cell,
     * columnSelected and rowSelected must still hold valid indices.
     */
    private fun notifyItemTable() {
        // A saved note counts as changed even when the text is identical; statuses 1 and 2 stay as
        // they are.
        if (noteStatusToSave == 3)
            noteStatusToSave = 2;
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
        // A cell is replaced by a new item built from the edited text and the cached colours,
        // fonts and default flags.
        if (txtTarget != tvHeader) {
            val item = TimetableItem(
                edtInput.text.toString(),
                textColorItemCache,
                backgroundColorItemCache,
                boldCache,
                italicCache,
                isDefaultTextColorCache,
                isDefaultBackgroundColorCache
            )
            arrayListTimetable[columnSelected].listTimetableItem[rowSelected] = item;
            // adapter position of the cell, cells are laid out row by row
            timetableAdapter.notifyItemChanged(rowSelected * columnCount + columnSelected);
        } else {
            // The header gets its text, colour and font applied straight to both header views; its
            // default flags become 0.
            itemHeader = TimetableItem(
                edtInput.text.toString(),
                textColorItemCache,
                backgroundColorItemCache,
                boldCache,
                italicCache,
                0,
                0
            )
            tvHeader.text = edtInput.text.toString()
            tvHeader.setTextColor(Color.parseColor(textColorItemCache))
            tvHeaderCreate.text = edtInput.text.toString()
            tvHeaderCreate.setTextColor(Color.parseColor(textColorItemCache))
            val idFont = if (boldCache == 1) {
                if (italicCache == 1) {
                    R.font.roboto_bold_italic;
                } else R.font.roboto_bold;
            } else if (italicCache == 1) R.font.roboto_italic else R.font.roboto_regular
            // Throws if the fragment has lost its context.
            val font: Typeface = context?.let {
                ResourcesCompat.getFont(
                    it,
                    idFont
                )
            }!!
            tvHeader.typeface = font
            tvHeaderCreate.typeface = font

        }
        // Clears txtTarget and the caches, so a later commit cannot write the same text into
        // another place.
        resetCacheEditText()
    }

    private fun configBTS() {

        // The sheet starts hidden and skips the collapsed state, so it only moves between hidden
        // and expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBTS)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN;
        bottomSheetBehavior.skipCollapsed = true;
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                context?.let {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // While expanded, the outside layer catches clicks and hides the
                            // sheet.
                            viewOutSideBottomSheet.visibility = View.VISIBLE;
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            // On hide, the content area gets its normal params back, below the
                            // toolbar and above the settings bar with a 16dp margin, replacing the
                            // margin from eventSizeBottomObject; refreshLayout is set so the
                            // layout listener sizes the note again.
                            refreshLayout = true;
                            val layoutContent = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                            )
                            layoutContent.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
                            layoutContent.addRule(
                                RelativeLayout.ABOVE,
                                R.id.layout_setting_note
                            )
                            layoutContent.bottomMargin = Common.dpToPx(16f, it);
                            layoutNoteContent.layoutParams = layoutContent;
                            viewOutSideBottomSheet.visibility = View.GONE;
                        }
                        else -> {}
                    }
                }

            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Fits a 3:2 note into the content area and redraws the backgrounds and contrast at that size.
     * The flag is cleared first, so the layout listener only calls this again after a new request.
     */
    private fun refreshLayout(widthContent : Int, heightContent : Int) {
        refreshLayout = false;
        Log.d("doOnLayout","$heightContent refreshLayout $widthContent")

        // Examples: a 1000 by 500 area (ratio 2) gives 675 by 450, and a 900 by 1200 area gives
        // 810 by 540; each result is 90% of the tighter side.
        if(widthContent.toFloat()/heightContent > 1.5){ // wider than 3:2, fit to height
            widthNote = (heightContent *3*0.9/2).toInt();
            heightNote = (heightContent*0.9).toInt();
        }
        else{ // fit to width
            widthNote = (widthContent*0.9).toInt()
            heightNote = (widthContent*0.6).toInt();
        }

        val layout = RelativeLayout.LayoutParams(
            widthNote,
            heightNote
        )
        // layoutParent's parent must be a RelativeLayout for these params and the centring rule to
        // apply.
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        layoutParent.layoutParams = layout;
        // The editor background is drawn at the note size, while the picture background uses
        // imgBgCreate's current size.
        if(typeBackground==1){
            imgBgNote.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent, widthNote, heightNote))
            imgBgCreate.setImageDrawable(null)
            imgBgCreate.setBackgroundColor(Color.parseColor(backgroundContent))

        }
        else{
            context?.let{
                Log.d("doOnLayout","ok")
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/$backgroundContent",
                        widthNote,
                        heightNote
                    )
                )
                imgBgCreate.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/$backgroundContent",
                        imgBgCreate.width,
                        imgBgCreate.height
                    )
                )
            }
        }
        val shapeDrawable = GradientDrawable()
        shapeDrawable.shape = GradientDrawable.RECTANGLE
        shapeDrawable.setColor(Color.parseColor(hexColorContrast))
        // The corners scale with the note: a 675 by 450 note gets a 22.5 px radius.
        shapeDrawable.cornerRadius = Math.min(widthNote, heightNote) / 20f
        viewContrast.background = shapeDrawable
        viewContrastCreate.setBackgroundColor(Color.parseColor(hexColorContrast));
    }

    /**
     * Reshapes arrayListTimetable to columnCount columns of rowCount cells, columns first and rows
     * second, styling new cells from arrayListTimetableTemplates, then updates the spans, cell
     * width and line count in the adapter. Existing cells keep their text and style, and surplus
     * columns and rows are removed from the end.
     */
    private fun actionChangeSizeTable() {
        if (columnCount > arrayListTimetable.size) {
            // The local rowCount is the current row count of the first column; new columns get
            // that many cells, and the row step below brings every column to the new count.
            val columnSize = arrayListTimetable.size
            val rowCount = arrayListTimetable[0].listTimetableItem.size
            // Adds columnCount minus columnSize columns. New column i takes the style of template
            // column i + columnSize, so growing from 3 to 5 uses template columns 3 and 4.
            for (i in 0..columnCount - 1 - columnSize) {
                val listTimetableItem = ArrayList<TimetableItem>()
                for (j in 0..<rowCount) {
                    // Rows within the template length copy the template cell in the same row.
                    if (j < arrayListTimetableTemplates[0].listTimetableItem.size)
                        listTimetableItem.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[i + columnSize].listTimetableItem[j]).textColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).backgroundColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).bold,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[j]).italic, 1,1,

                            )
                        )
                    else
                    {
                        // Past the end of the template, cycle through its items while skipping the first one
                        var rowPos = ((j % arrayListTimetableTemplates[i].listTimetableItem.size) +1)
                        // Wraps to 1 when the result equals the template length. With 4 template
                        // rows, j = 5 gives 2 and j = 7 gives 4, which wraps to 1, so rows 1 to 3
                        // repeat.
                        if (rowPos == arrayListTimetableTemplates[i].listTimetableItem.size) rowPos = (rowPos% arrayListTimetableTemplates[i].listTimetableItem.size) +1
                        listTimetableItem.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[i + columnSize].listTimetableItem[rowPos]).textColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[rowPos]).backgroundColor,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[rowPos]).bold,
                                (arrayListTimetableTemplates[i+columnSize].listTimetableItem[rowPos]).italic, 1,1
                            )
                        )
                    }
                }
                arrayListTimetable.add(TimetableColumn(listTimetableItem))
            }
        } else {
            // Removes the last columns until columnCount remain; going from 5 to 3 removes two.
            if (columnCount < arrayListTimetable.size) {
                for (i in 0..arrayListTimetable.size - 1 - columnCount) {
                    arrayListTimetable.removeAt(arrayListTimetable.size - 1)
                }
            }
        }

        // Rows are added to every column, starting after the old length sizeDefault. Template row
        // i + sizeDefault is copied while it exists, then the same cycle as above picks rows from
        // 1 up.
        if (rowCount > arrayListTimetable[0].listTimetableItem.size) {
            val sizeDefault = arrayListTimetable[0].listTimetableItem.size
            for (j in arrayListTimetable.indices) {
                val listTimetableItems = arrayListTimetable[j].listTimetableItem
                for (i in 0..rowCount - 1 - sizeDefault) {
                    if ((i + sizeDefault) < arrayListTimetableTemplates[0].listTimetableItem.size) {
                        listTimetableItems.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).textColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).backgroundColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).bold,
                                (arrayListTimetableTemplates[j].listTimetableItem[i+sizeDefault]).italic, 1,1
                            )
                        )
                    } else
                    {
                        // Past the end of the template, cycle through its items while skipping the first one
                        var rowPos = (((i+sizeDefault) % arrayListTimetableTemplates[j].listTimetableItem.size) +1)
                        // Same wrap: with 4 template rows, position 4 maps to 1 and position 6 to
                        // 3.
                        if (rowPos == arrayListTimetableTemplates[j].listTimetableItem.size) rowPos =(rowPos % arrayListTimetableTemplates[j].listTimetableItem.size) +1
                        listTimetableItems.add(
                            TimetableItem(
                                "", (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).textColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).backgroundColor,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).bold,
                                (arrayListTimetableTemplates[j].listTimetableItem[rowPos]).italic, 1,1
                            )
                        )
                    }
                }
            }
        }

        if (rowCount < arrayListTimetable[0].listTimetableItem.size) {
            val sizeDefault = arrayListTimetable[0].listTimetableItem.size
            for (j in arrayListTimetable.indices) {
                val listTimetableItems = arrayListTimetable[j].listTimetableItem
                // Drops sizeDefault minus rowCount cells from the end of each column.
                for (i in 0..sizeDefault - 1 - rowCount) {
                    listTimetableItems.removeAt(listTimetableItems.size - 1)
                }
            }
        }

        // Spans follow the column count, so positions stay row * columnCount + column.
        gridLayoutManager.spanCount = columnCount
        layoutManagerCreateImg.spanCount = columnCount
        // Cell width is (widthNote - 32) / columnCount - 1 in pixels, with the integer division
        // first: an 810 px note with 3 columns gives 778 / 3 = 259, then 258.
        timetableAdapter.width = (widthNote - 32) / columnCount-1
        timetableAdapter.line = lineCount
        timetableAdapter.notifyDataSetChanged()

    }

    /**
     * Builds the dialog with two border styles: layoutItem1 sets typeBorder 1 and layoutItem2 sets
     * 2. Picking the style already in use only dismisses; a new one redraws the grid and marks a
     * saved note as changed.
     */
    private fun configDialogTypeItem() {
        dialogSetTypeItem = Dialog(requireContext())
        dialogSetTypeItem.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogSetTypeItem.setContentView(R.layout.dialog_set_type_item_timetable)
        dialogSetTypeItem.window?.setLayout(
            (widthScreen * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogSetTypeItem.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutItem1 = dialogSetTypeItem.findViewById(R.id.layout_item_timetable_1)
        layoutItem2 = dialogSetTypeItem.findViewById(R.id.layout_item_timetable_2)

        layoutItem1.setOnClickListener {
            if (typeBorder != 1) {
                timetableAdapter.typeItem = 1
                typeBorder = 1
                timetableAdapter.notifyDataSetChanged()

                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    ImageViewCompat.setImageTintList(
                        imgSave,
                        context?.let { context ->
                            ContextCompat.getColorStateList(
                                context,
                                R.color.black86
                            )
                        }
                    )
                }
            }
            dialogSetTypeItem.dismiss()
        }

        layoutItem2.setOnClickListener {
            if (typeBorder != 2) {
                timetableAdapter.typeItem = 2
                typeBorder = 2
                timetableAdapter.notifyDataSetChanged()

                if (noteStatusToSave == 3) {
                    noteStatusToSave = 2
                    ImageViewCompat.setImageTintList(
                        imgSave,
                        context?.let { context ->
                            ContextCompat.getColorStateList(
                                context,
                                R.color.black86
                            )
                        }
                    )
                }
            }
            dialogSetTypeItem.dismiss()
        }
    }

    private fun configDialogExit() {
        // Initialize the dialog exit box
        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        dialogExit.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        // Exit without saving button processing code
        dialogExit.findViewById<TextView>(R.id.txt_exit).setOnClickListener {
            // The ad result is ignored here, and the screen goes back to NotesFragment without
            // saving.
            if (activity != null) {
                AdManager.getInstanceAd().showAd(requireActivity())
                (activity as FragmentActivity).supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace(R.id.fragment_container, NotesFragment::class.java, null)
                }
            }
            dialogExit.dismiss()
        }

        // Save and exit button processing code
        dialogExit.findViewById<TextView>(R.id.txt_save).setOnClickListener {

            // saveNote runs first, so the note is stored before the fragment is replaced; it does
            // nothing when the status is already 3.
            saveNote()
            // Ask for a rating when no ad was shown
            if (activity?.let { activity -> AdManager.getInstanceAd().showAd(activity) } == false) {
                context?.let {
                    Exiting.dialogRating(it, (widthScreen*0.9).toInt(), this, this)
                }
            }

            if (activity != null) {
                (activity as FragmentActivity).supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace(R.id.fragment_container, NotesFragment::class.java, null)
                }
            }
            dialogExit.dismiss()
        }
    }


    /**
     * Starts editing a cell: commits any pending edit, records where the cell sits, loads its text
     * into edtInput, shows the keyboard and copies its style into the caches that notifyItemTable
     * uses.
     */
    override fun onItemClick(column: Int, row: Int, position: Int, timetableItem: TimetableItem, view: TextView) {

        if (txtTarget != null) {
            notifyItemTable()
        }

        prePosition = position
        rowSelected = row
        columnSelected = column

        // Cleared before edtInput is rewritten, so the TextWatcher does not copy this cell's text
        // into the previous target.
        txtTarget = null

        Log.d("showKeyboard", "0")
        edtInput.setText("")
        edtInput.setText(view.text)
        edtInput.setSelection(edtInput.text.length)

        // From here on, typing shows up in the clicked cell's view.
        txtTarget = view

        // Show keyboard
        if (activity != null) Common.showKeyboard(
            requireActivity(),
            edtInput
        )

        //Change the bold icon
        if (timetableItem.bold == 1) {
            ImageViewCompat.setImageTintList(
                imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) }
            )
        } else {
            ImageViewCompat.setImageTintList(
                imgBold,
                context?.let { ContextCompat.getColorStateList(it, R.color.black86) }
            )
        }

        //Change the italic icon
        if (timetableItem.italic == 1) {
            ImageViewCompat.setImageTintList(
                imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) }
            )
        } else {
            ImageViewCompat.setImageTintList(
                imgItalic,
                context?.let { ContextCompat.getColorStateList(it, R.color.black86) }
            )
        }

        boldCache = timetableItem.bold
        italicCache = timetableItem.italic

        backgroundColorItemCache = timetableItem.backgroundColor
        textColorItemCache = timetableItem.textColor

        isDefaultTextColorCache = timetableItem.isDefaultTextColor
        isDefaultBackgroundColorCache = timetableItem.isDefaultBackgroundColor

    }

    /**
     * Shows the cell text in a read-only dialog of 0.9 screen width by 0.6 screen height; an empty
     * cell shows the noContent string at 70% opacity.
     */
    override fun onLongItemClick(timetableItem: TimetableItem) {
        context?.let {
            val dialog = Dialog(it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_show_item)
            dialog.window?.setLayout((widthScreen*0.9).toInt(), (heightScreen*0.6).toInt())
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

            if (timetableItem.value.isEmpty()) {
                dialog.findViewById<TextView>(R.id.txt_content).setText(R.string.noContent)
                dialog.findViewById<TextView>(R.id.txt_content).alpha = 0.7F
            } else {
                dialog.findViewById<TextView>(R.id.txt_content).alpha = 1F
                dialog.findViewById<TextView>(R.id.txt_content).text = timetableItem.value
            }

            dialog.show()
        }
    }



    /**
     * Ends an edit: -1 indices and flags, empty colours and default flags 0 mark that no cell is
     * selected. txtTarget is cleared before edtInput is emptied, so the TextWatcher leaves the
     * committed view alone.
     */
    fun resetCacheEditText() {
        rowSelected = -1
        columnSelected = -1

        txtTarget = null

        boldCache = -1
        italicCache = -1

        backgroundColorItemCache = ""
        textColorItemCache = ""

        isDefaultTextColorCache = 0
        isDefaultBackgroundColorCache = 0
        Log.d("showKeyboard", "0")
        edtInput.setText("")
    }

    /**
     * Toggles the selection of one cell in selection mode and redraws just that position; with 3
     * columns, column 1 of row 2 is position 7.
     */
    override fun onItemClickCustom(column: Int, row: Int) {
        Log.d("onItemClickCustom", "$column -- $row")

        arrayListTimetable[column].listTimetableItem[row].isCustom =
            !arrayListTimetable[column].listTimetableItem[row].isCustom

        timetableAdapter.notifyItemChanged(columnCount * row + column)
    }

    /**
     * Stores the current state when there is something to save: writes the JPG for large tables,
     * serialises everything into TimetableContent, inserts (status 1) or updates (status 2) the
     * row, then marks the note saved.
     */
    private fun saveNote() {
        // Status 3 means there is nothing left to save
        if (noteStatusToSave != 3) {

            // Save picture
            if (rowCount*columnCount > Common.MAX_SIZE_TABLE && context != null) {
                // The picture comes first, so notePictureName is set before it goes into the
                // content.
                val bitmap = Common.viewToBitmap(layoutBitmapNote, requireContext())
                if (notePictureName.isEmpty()) {
                    notePictureName = System.currentTimeMillis().toString()
                }
                Utils.LogD("CheckLogxx: 1")
                Common.saveBitmapToJPG(requireContext(), bitmap, notePictureName)
                Utils.LogD("CheckLogxx: 3")
            }

            // Save content
            val content = Common.objectTimetableToString(
                TimetableContent(
                    textSize = textSize,
                    typeBackground = typeBackground,
                    background = backgroundContent,
                    typeBorder = typeBorder,
                    borderColor = borderColor,
                    countColumn = columnCount,
                    columnList = arrayListTimetable,
                    itemHeader = itemHeader,
                    align = align,
                    template = templatePosition,
                    contrastColor = hexColorContrast,
                    lineCount = lineCount,
                    itemHeight = heightItemPx,
                    notePictureName = notePictureName
                )
            )

            // Status 1 inserts a new row; the only other value reaching this point is 2, which
            // updates the row with idNote.
            if (noteStatusToSave == 1) {

                Log.d("sNoteContent", content)

                // create new note
                timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()

                // With actionStart 1 or 2 the existing id is kept when there is one, the pin flag
                // is stored and the widgets are refreshed. Otherwise the id is the creation time
                // in seconds and the pin flag is stored as 0.
                if (actionStart == 1 || actionStart == 2) {

                    if (idNote == 0) {
                        idNote = timeCreate
                    }

                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            content,
                            Common.TIMETABLE_WIDGET_TYPE,
                            if (isPinned) 1 else 0,
                            timeCreate,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )
                    )

                    context?.let { TimetableAppWidgetProvider.updateWidgets(it) }

                } else {
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            content,
                            Common.TIMETABLE_WIDGET_TYPE,
                            0,
                            timeCreate,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )
                    )
                }
                Toast.makeText(
                    context,
                    context?.resources?.getString(R.string.saved),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Updates the content, pin flag, update time, name and password of row idNote; the
                // widgets are refreshed only for pinned notes.
                val timeUpdate = (Calendar.getInstance().timeInMillis / 1000).toInt()

                if (isPinned) {
                    database.userDao().updateNoteById(idNote, content, 1, timeUpdate, reminiscentName, password)

                    context?.let { TimetableAppWidgetProvider.updateWidgets(it) }
                } else {
                    database.userDao()
                        .updateNoteById(idNote, content, 0, timeUpdate, reminiscentName, password)
                }

                Toast.makeText(
                    context,
                    context?.resources?.getText(R.string.saved_change),
                    Toast.LENGTH_LONG
                ).show()
            }

            // Status 3 makes later saves do nothing until an edit moves it back to 2.
            noteStatusToSave = 3
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }

        }
    }

    // Applies the light or dark colours to the screen's icons, title and backgrounds.
    private fun setModeTheme() {
        // Light mode uses black86 icons and title on backgroundMain; dark mode uses white on
        // backgroundNight. Each view is looked up by id on every call.
        if (lightMode) {
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb_outline)
            context?.let { context ->
                rootView.findViewById<ImageView>(R.id.img_back)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_light)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(context, R.color.black86))
                rootView.findViewById<CoordinatorLayout>(R.id.layout_table)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundMain))
                Common.setLightTheme(activity, context)
                rootView.findViewById<View>(R.id.view_bg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundMain))
            }
        } else {
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb)
            context?.let { context ->
                rootView.findViewById<ImageView>(R.id.img_back)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_light)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                rootView.findViewById<CoordinatorLayout>(R.id.layout_table)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundNight))
                rootView.findViewById<View>(R.id.view_bg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundNight))
                Common.setDarkTheme(activity, context)
            }
        }
    }

    // Shows the first manual tip not yet marked as seen, anchored to its toolbar control.
    private fun configPopupManual(){
        // Order of the guide: templates, rows and columns, colour, cell type, text size. Each key
        // is the one that its control's click handler sets, so using a control also retires its
        // tip.
        val listKey = arrayOf("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",
            "KEY_SFR_COLUMN_ROW_MANUAL_7",
            "KEY_SFR_COLOR_MANUAL_1",
            "KEY_SFR_TABLE_TYPE_MANUAL_8",
            "KEY_SFR_SIZE_MANUAL_3")
        for (i in listKey){
            if(!sharedPreferences.getBoolean(i,false)){
                // If every key is already set, manualAction keeps its initial value and no branch
                // below runs.
                manualAction = i
                break
            }
        }
        when(manualAction){
            "KEY_SFR_DESIGN_TEMPLATES_MANUAL_6"->{
                // Each branch dims the screen, loops a Lottie hint over its control and, once the
                // control has a size, opens a 176dp wide focusable popup above it.
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTemplates.visibility = View.VISIBLE
                lottieAnimationTemplates.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTemplates.speed = 1.0f
                lottieAnimationTemplates.playAnimation()
                lottieAnimationTemplates.repeatMode = LottieDrawable.RESTART
                lottieAnimationTemplates.repeatCount = LottieDrawable.INFINITE

                // doOnLayout waits for a measured control; the hint and the popup's click area
                // take its size.
                imgTemplates.doOnLayout {
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTemplates.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.templates_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.designTemplatesPopupManual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val paramArrow = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        // Left-aligned popups put the arrow half a control width in from the start
                        // edge, under the control's centre.
                        paramArrow.marginStart = it.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow

                        val paramsPopup = RelativeLayout.LayoutParams(it.width, it.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = paramsPopup

                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // A negative y places the popup above the control: the control's height
                        // plus 130dp up from its bottom edge.
                        popupWindow.showAsDropDown(imgTemplates, 0, -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            lottieAnimationTemplates.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                        }
                        // All three click targets mark the tip as seen, close it and click
                        // imgCellCount, which opens the size panel and also marks the
                        // rows-and-columns tip as seen.
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean( "KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            lottieAnimationTemplates.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            // The chain goes on with the next control, imgCellCount.
                            imgCellCount.performClick()
                            }
                        view.findViewById<View>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            lottieAnimationTemplates.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            imgCellCount.performClick()

                        }
                        view.findViewById<View>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            lottieAnimationTemplates.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            imgCellCount.performClick()

                        }

                    }

                }
                }
            "KEY_SFR_TABLE_TYPE_MANUAL_8"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTypeCell.visibility = View.VISIBLE
                lottieAnimationTypeCell.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTypeCell.speed = 1.0f
                lottieAnimationTypeCell.playAnimation()
                lottieAnimationTypeCell.repeatMode = LottieDrawable.RESTART
                lottieAnimationTypeCell.repeatCount = LottieDrawable.INFINITE

                imgSetTypeItem.doOnLayout {

                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTypeCell.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.typecell_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.typeTablePopupManual)
                        val paramArrow = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        paramArrow.marginEnd = it.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(it.width, it.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // Right-aligned: an x offset of -176dp plus the control width puts the
                        // popup's right edge level with the control's right edge.
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener(TypeCellDismissListener(this@TimetableFragment))
                        view.findViewById<View>(R.id.view_click).setOnClickListener(TypeCellTableClickListener(this@TimetableFragment))
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener(TypeCellTableClickListener2(this@TimetableFragment))
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener(TypeCellTableClickListener3(this@TimetableFragment))

                    }

                }
            }
            "KEY_SFR_COLOR_MANUAL_1"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationColor.visibility = View.VISIBLE
                lottieAnimationColor.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationColor.speed = 1.0f
                lottieAnimationColor.playAnimation()
                lottieAnimationColor.repeatMode = LottieDrawable.RESTART
                lottieAnimationColor.repeatCount = LottieDrawable.INFINITE

                imgSetColor.doOnLayout {
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationColor.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.color_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val paramArrow = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        // Same layout as the template tip: the arrow sits at the control's centre
                        // from the start edge.
                        paramArrow.marginStart = it.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow

                        val paramsPopup = RelativeLayout.LayoutParams(it.width, it.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = paramsPopup

                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(imgSetColor, 0, -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            lottieAnimationColor.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                        }
                        // The colour and size tips do not click another control after they are
                        // acknowledged.
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            lottieAnimationColor.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<View>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            lottieAnimationColor.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<View>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            lottieAnimationColor.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                    }

                }
            }
            "KEY_SFR_SIZE_MANUAL_3"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTextSize.visibility = View.VISIBLE
                lottieAnimationTextSize.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTextSize.speed = 1.0f
                lottieAnimationTextSize.playAnimation()
                lottieAnimationTextSize.repeatMode = LottieDrawable.RESTART
                lottieAnimationTextSize.repeatCount = LottieDrawable.INFINITE

                tvSize.doOnLayout{
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTextSize.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.textsize_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.textSizePopupManual)
                        val paramArrow = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        // Right-aligned popups put the arrow half a control width in from the end
                        // edge.
                        paramArrow.marginEnd = it.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(it.width, it.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            lottieAnimationTextSize.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            lottieAnimationTextSize.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            lottieAnimationTextSize.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            lottieAnimationTextSize.visibility = View.GONE
                            viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                    }

                }
            }
            "KEY_SFR_COLUMN_ROW_MANUAL_7"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationColumnRow.visibility = View.VISIBLE
                lottieAnimationColumnRow.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationColumnRow.speed = 1.0f
                lottieAnimationColumnRow.playAnimation()
                lottieAnimationColumnRow.repeatMode = LottieDrawable.RESTART
                lottieAnimationColumnRow.repeatCount = LottieDrawable.INFINITE

                imgCellCount.doOnLayout{
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationColumnRow.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.columnrow_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.rowCloumnPopupManual)
                        val paramArrow = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        paramArrow.marginEnd = it.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(it.width, it.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener(ColumnRowManualDismissListener(this@TimetableFragment))
                        view.findViewById<View>(R.id.view_click).setOnClickListener(ColumnRowSizeClickListener(this@TimetableFragment))
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener(ColumnRowSizeClickListener2(this@TimetableFragment))
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener(ColumnRowSizeClickListener3(this@TimetableFragment))

                    }

                }
            }
        }
    }

    // After one minute, shows the pin guide animation if it has not been seen yet,
    // otherwise the save guide animation if that one has not been seen yet.
    private fun configHandleAnimationManual() {
        // Only one of the two guides is scheduled: the pin guide until the pin button has been
        // used, and after that the save guide.
        if (! sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) { // chưa xem quy trình ghim
            handlerPin.postDelayed({
                // Checked when the delay ends, so pinning in the meantime skips the animation.
                if (! isPinned) {  // chưa ghim
                    lottieAnimationPin.visibility = View.VISIBLE   //hiển thị quy trình ghim
                    lottieAnimationPin.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationPin.speed = 1f
                    lottieAnimationPin.playAnimation()
                    lottieAnimationPin.repeatMode = ValueAnimator.RESTART
                    lottieAnimationPin.repeatCount = ValueAnimator.INFINITE

                    // The animation takes the pin icon's size once the icon is laid out.
                    imgPinNote.doOnLayout {
                        val layoutParams = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationPin.layoutParams = layoutParams
                    }
                }

            }, Common.TIME_DELAY_ANIMATION)
        }else if (! sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
            handlerSave.postDelayed({
                // The save guide is skipped when the note is saved (noteStatusToSave 3).
                if (noteStatusToSave != 3) {
                    lottieAnimationSave.visibility = View.VISIBLE
                    lottieAnimationSave.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationSave.speed = 1f
                    lottieAnimationSave.playAnimation()
                    lottieAnimationSave.repeatMode = ValueAnimator.RESTART
                    lottieAnimationSave.repeatCount = ValueAnimator.INFINITE
                    // The save animation takes the save icon's size the same way.
                    imgSave.doOnLayout {
                        val layoutParams = RelativeLayout.LayoutParams(
                            it.width,
                            it.height
                        )
                        lottieAnimationSave.layoutParams = layoutParams
                    }
                }
            }, Common.TIME_DELAY_ANIMATION)
        }
    }

    /**
     * Builds a new password dialog on each call, filled with the current name and with the
     * password in both fields.
     */
    private fun configDialogPass() {
        context?.let { context ->
            dialogSetPass = Dialog(context)
            dialogSetPass.requestWindowFeature((Window.FEATURE_NO_TITLE))
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)
            dialogSetPass.window?.setLayout((widthScreen * 0.9).toInt(), (ViewGroup.LayoutParams.WRAP_CONTENT))
            dialogSetPass.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            tvOkPassword = dialogSetPass.findViewById(R.id.txt_ok)
            tvCancelPassword = dialogSetPass.findViewById(R.id.txt_cancel)
            tvDetailNewPass = dialogSetPass.findViewById(R.id.txt_detail_new_pass)
            tvDetailConfirmPass = dialogSetPass.findViewById(R.id.txt_detail_confirm_pass)
            edtNewPass = dialogSetPass.findViewById(R.id.edt_detail_new_pass)
            edtConfirmPass = dialogSetPass.findViewById(R.id.edt_detail_confirm_pass)
            imgEyeNewPass = dialogSetPass.findViewById(R.id.img_show_pass_new)
            imgEyeConfirmPass = dialogSetPass.findViewById(R.id.img_show_confirm_pass)
            tvDetailNameNote = dialogSetPass.findViewById(R.id.txt_detail_reminiscent_name)
            edtNameNote = dialogSetPass.findViewById(R.id.edt_reminiscent_name)

            edtNameNote.setText(reminiscentName)
            edtNewPass.setText(password)
            edtConfirmPass.setText(password)
            // The hint under the name shows while the name is empty, and the TextWatcher below
            // keeps it updated as the user types.
            if (reminiscentName.isEmpty()){
                tvDetailNameNote.text = context.getString(R.string.detailNamePass)
            } else {
                tvDetailNameNote.text = ""
            }


            // Each eye button toggles its field between masked and plain text, then hides the
            // keyboard and clears focus.
            imgEyeNewPass.setOnClickListener{
                if (showNewPass) {
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtNewPass, this@TimetableFragment.context)
                edtNewPass.clearFocus()
            }

            imgEyeConfirmPass.setOnClickListener{
                if (showConfirmPass) {
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtConfirmPass, this@TimetableFragment.context)
                edtConfirmPass.clearFocus()
            }

            tvCancelPassword.setOnClickListener {
                dialogSetPass.dismiss()
            }
            edtNameNote.addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {namePass ->
                        if (namePass.isEmpty()) {
                            tvDetailNameNote.text = this@TimetableFragment.context?.getString(R.string.detailNamePass)
                        } else {
                            tvDetailNameNote.text = ""
                        }
                    }
                }
                override fun afterTextChanged(s: Editable?) {
                }
            })
            tvOkPassword.setOnClickListener {
                val newPass = edtNewPass.text.toString()
                val confirmPass = edtConfirmPass.text.toString()
                // Matching fields save the name and password: an empty new password stores an
                // empty one and shows notUsingPass, anything else is stored and passCreated is
                // shown. A mismatch keeps the dialog open with an error.
                if (newPass == confirmPass){
                    reminiscentName = edtNameNote.text.toString()
                    if (edtNewPass.text.isEmpty()) {
                        password = ""
                        dialogSetPass.dismiss()
                        this@TimetableFragment.context?.let {
                            Toast.makeText(it, it.getString(R.string.notUsingPass), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        this@TimetableFragment.context?.let {
                            Toast.makeText(it, it.getString(R.string.passCreated), Toast.LENGTH_LONG).show()
                        }
                    }
                    tvDetailConfirmPass.text = ""
                    // Status 3 becomes 2; the save icon turns black86 in any case.
                    if (noteStatusToSave == 3){
                        noteStatusToSave = 2
                    }
                    this@TimetableFragment.context?.let {
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86)))
                    }
                } else {
                    tvDetailConfirmPass.text = this@TimetableFragment.context?.getText(R.string.incorrectPassConfirm)
                }
            }
            dialogSetPass.show()
        }
    }

    // Reads a timetable template from a raw resource and applies its colours, bold and italic
    // settings to the current timetable columns.
    private fun loadTemplate(themeLocalJSON: Int) {
        // Reads the whole raw resource as text and parses it; a missing required key throws a
        // JSONException.
        val inputStream = this.resources.openRawResource(themeLocalJSON)
        val jsonString = inputStream.bufferedReader().use { it.readText() }

        val jsonThemeObject = JSONObject(jsonString)
        textSize = jsonThemeObject.getInt("textSize")
        typeBackground = jsonThemeObject.getInt("typeBackground")
        backgroundContent = jsonThemeObject.getString("background")
        val itemHeaderJSON = jsonThemeObject.getJSONObject("itemHeader")
        val boldHeader = itemHeaderJSON.getInt("bold")
        val italicHeader = itemHeaderJSON.getInt("italic")
        val textColorHeader = itemHeaderJSON.getString("textColor")
        // Only the header style changes; its text stays.
        itemHeader.bold = boldHeader
        itemHeader.italic = italicHeader
        itemHeader.textColor = textColorHeader


        typeBorder = jsonThemeObject.getInt("typeBorder")
        borderColor = jsonThemeObject.getString("borderColor")

        val columnListTemplateObject = jsonThemeObject.getJSONArray("columnList")
        // Replaced as a whole, with one TimetableColumn per template column.
        arrayListTimetableTemplates.clear()
        for (indexTimetableTemp in 0 until columnListTemplateObject.length()) {
            val timetableTemp =
                columnListTemplateObject.getJSONObject(indexTimetableTemp)
            val timetableItemListTemplateObject =
                timetableTemp.getJSONArray("listTimetableItem")
            var timetableItemListTemplate = arrayListOf<TimetableItem>()
            for (indexTimetableItemList in 0 until timetableItemListTemplateObject.length()) {
                val timetableItemObject =
                    timetableItemListTemplateObject.getJSONObject(indexTimetableItemList)
                val textTimetableItem =
                    timetableItemObject.getString("value")
                val textColorTimetableItem =
                    timetableItemObject.getString("textColor")
                val backgroundColorTimetableItem =
                    timetableItemObject.getString("backgroundColor")


                val boldTimetableItem =
                    timetableItemObject.getInt("bold")
                val italicTimetableItem =
                    timetableItemObject.getInt("italic")
                val isDefaultTextColorTimetableItem =
                    timetableItemObject.getInt("isDefaultTextColor")
                val isDefaultBackgroundColorTimetableItem =
                    timetableItemObject.getInt("isDefaultBackgroundColor")


                val timetableItem =
                    TimetableItem(
                        textTimetableItem,
                        textColorTimetableItem,
                        backgroundColorTimetableItem,
                        boldTimetableItem,
                        italicTimetableItem,
                        isDefaultTextColorTimetableItem,
                        isDefaultBackgroundColorTimetableItem
                    )
                timetableItemListTemplate.add(timetableItem)
            }
            arrayListTimetableTemplates.add(TimetableColumn(timetableItemListTemplate))
        }

        // Existing cells take the colour and font of the template cell in the same column and row,
        // while their text and default flags stay. Grid column i is looked up directly in the
        // template, so the template needs at least as many columns as the grid.
        for (indexTimetableItemList in 0 until arrayListTimetable.size) {
            for (indexTimetableItem in 0 until arrayListTimetable[indexTimetableItemList].listTimetableItem.size) {
                if (indexTimetableItem < arrayListTimetableTemplates[0].listTimetableItem.size) {
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic
                } else {
                    // Rows beyond the template reuse its rows cyclically, skipping the first one
                    var index =
                        indexTimetableItem % arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size + 1
                    // Rows past the template length cycle: with 4 template rows, row 4 gives 1,
                    // row 5 gives 2, and row 7 gives 4, which wraps to 1.
                    if (index == arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size) {
                        index = index % arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size + 1
                    }
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].textColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].backgroundColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].bold
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].italic
                }
            }
        }
    }

    // Loads timetable settings from a raw JSON resource and applies them to the adapter,
    // backgrounds and header views.
    @SuppressLint("Recycle")
    private fun jsonToObject(file: Int) {
        // Create a InputStream to read the json file
        val stream = resources.openRawResource(file)
        // Read the file and convert to string
        val json = stream.bufferedReader().use {
            it.readText()
        }
        // Convert the string to json object
        val jsonThemeObject = JSONObject(json)

        //parse the json
        textSize = jsonThemeObject.getInt("textSize")
        // Same parsing and cell styling as loadTemplate; afterwards it also pushes the border,
        // type and text size to the adapter, redraws both backgrounds and the header, and marks a
        // saved note as changed.
        typeBackground = jsonThemeObject.getInt("typeBackground")
        backgroundContent = jsonThemeObject.getString("background")
        //Get header
        val itemJsonObject = jsonThemeObject.getJSONObject("itemHeader")

        //get itemHeader item
        itemHeader.apply {
            bold = itemJsonObject.getInt("bold")
            italic = itemJsonObject.getInt("italic")
            textColor = itemJsonObject.getString("textColor")
        }
        typeBorder = jsonThemeObject.getInt("typeBorder")
        borderColor = jsonThemeObject.getString("borderColor")
        val jsonArray: JSONArray = jsonThemeObject.getJSONArray("columnList")
        arrayListTimetableTemplates.clear()
        for (i in 0 until jsonArray.length()) {
            val jsonObjectColumn = jsonArray.getJSONObject(i)
            val jsonArrayListItem = jsonObjectColumn.getJSONArray("listTimetableItem")
            val listTimetableItem = arrayListOf<TimetableItem>()
            for (j in 0 until jsonArrayListItem.length()) {
                val obj = jsonArrayListItem.getJSONObject(j)
                val value = obj.getString("value")
                val itemTextColor = obj.getString("textColor")
                val backgroundColor = obj.getString("backgroundColor")
                val bold = obj.getInt("bold")
                val italic = obj.getInt("italic")
                val isDefaultTextColor = obj.getInt("isDefaultTextColor")
                val isDefaultBackgroundColor = obj.getInt("isDefaultBackgroundColor")
                listTimetableItem.add(
                    TimetableItem(
                        value, itemTextColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor
                    )
                )
            }
            arrayListTimetableTemplates.add(TimetableColumn(listTimetableItem))
        }

        // Apply the template styles to the current timetable cells
        for (i in 0 until arrayListTimetable.size) {
            for (j in 0 until arrayListTimetable[i].listTimetableItem.size) {
                if (j < arrayListTimetableTemplates[0].listTimetableItem.size) {
                    arrayListTimetable[i].listTimetableItem[j].textColor =
                        arrayListTimetableTemplates[i].listTimetableItem[j].textColor
                    arrayListTimetable[i].listTimetableItem[j].backgroundColor =
                        arrayListTimetableTemplates[i].listTimetableItem[j].backgroundColor
                    arrayListTimetable[i].listTimetableItem[j].bold =
                        arrayListTimetableTemplates[i].listTimetableItem[j].bold
                    arrayListTimetable[i].listTimetableItem[j].italic =
                        arrayListTimetableTemplates[i].listTimetableItem[j].italic
                } else {
                    // Cells past the template length cycle through the template rows, skipping row 0
                    var index = (j % arrayListTimetableTemplates[i].listTimetableItem.size) + 1
                    // Same wrap as in loadTemplate, keeping template row 0 out of the cycle.
                    if (index == arrayListTimetableTemplates[i].listTimetableItem.size) {
                        index = (index % arrayListTimetableTemplates[i].listTimetableItem.size) + 1
                    }
                    arrayListTimetable[i].listTimetableItem[j].textColor =
                        arrayListTimetableTemplates[i].listTimetableItem[index].textColor
                    arrayListTimetable[i].listTimetableItem[j].backgroundColor =
                        arrayListTimetableTemplates[i].listTimetableItem[index].backgroundColor
                    arrayListTimetable[i].listTimetableItem[j].bold =
                        arrayListTimetableTemplates[i].listTimetableItem[index].bold
                    arrayListTimetable[i].listTimetableItem[j].italic =
                        arrayListTimetableTemplates[i].listTimetableItem[index].italic
                }
            }
        }
        // The adapter keeps its own copies, so they are refreshed before the redraw.
        timetableAdapter.borderColor = borderColor
        timetableAdapter.typeItem = typeBorder
        timetableAdapter.textSize = textSize
        timetableAdapter.notifyDataSetChanged()

        // For a colour background both images use createBitmapBackgroundTimetable, the picture one
        // at imgBgCreate's current size.
        if(typeBackground == 1) {
            imgBgNote.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent,widthNote, heightNote))
            imgBgCreate.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent, imgBgCreate.width, imgBgCreate.height))
        }else{
            context?.let {
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/" + backgroundContent,
                        widthNote,
                        heightNote
                    )
                )
                imgBgCreate.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/" + backgroundContent,
                        imgBgCreate.width,
                        imgBgCreate.height
                    )
                )
            }
        }

        tvHeader.setTextColor(Color.parseColor(itemHeader.textColor))
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize*1.5f)

        tvHeaderCreate.setTextColor(Color.parseColor(itemHeader.textColor))
        tvHeaderCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize*1.5f)


        // when takes the first match, so bold and italic together give roboto_bold_italic.
        val typeFace: Typeface = when {
            itemHeader.bold == 1 && itemHeader.italic == 1 -> {
                context?.resources?.getFont(R.font.roboto_bold_italic)!!
            }
            itemHeader.bold == 1 -> {
                context?.resources?.getFont(R.font.roboto_bold)!!
            }
            itemHeader.italic == 1 -> {
                context?.resources?.getFont(R.font.roboto_italic)!!
            }
            else -> {
                context?.resources?.getFont(R.font.roboto_regular)!!
            }
        }
        tvHeader.typeface = typeFace
        tvHeaderCreate.typeface = typeFace

        tvSize.text = "${textSize}sp"
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        if(noteStatusToSave == 3){
            noteStatusToSave = 2
            context?.let {
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                    ContextCompat.getColor(it,R.color.black86))
                )
            }
        }
    }

	override fun onStop() {
		super.onStop()
	}

	/**
	 * Enters cell-selection mode for a colour action: clears every selection, lifts the grid above
	 * the dim layer (elevation 10 over 8), shows the selection bar, switches the adapter to
	 * selection mode and hides the bottom sheet. OK or Cancel in the bar leaves the mode.
	 */
	private fun actionCustomColorCell(actionSetColor: Int) {
		this.actionSetColor = actionSetColor
		layoutTitleCustomCell.visibility = View.VISIBLE
		for (i in arrayListTimetable.indices) {
			for (j in arrayListTimetable[i].listTimetableItem.indices) {
				arrayListTimetable[i].listTimetableItem[j].isCustom = false
			}
		}
		layoutNoteContent.elevation = 10F
		viewBlur.visibility = View.VISIBLE
		viewBlur.elevation = 8F
		layoutActionCustomCell.visibility = View.VISIBLE
		timetableAdapter.customType = true
		checkBoxAll.isChecked = false
		timetableAdapter.notifyDataSetChanged()
		context?.let {
			activity?.window?.apply {
				statusBarColor = ContextCompat.getColor(it, R.color.statusBarBlur)
			}
		}
		if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
		}
	}


	/**
	 * Routes a customisation choice. The title and border colours open CustomColorFragment with
	 * the current colour, the two cell colour actions enter selection mode first, contrast opens
	 * BackgroundContrastFragment and background opens BackgroundBTSFragment.
	 */
	override fun eventCustomObject(action: Int) {
		when (action) {
			Common.ACTION_SET_COLOR_TEXT_TITLE -> {
				val colorBottomSheetFragment = CustomColorFragment()
				val bundle = Bundle()
				bundle.putInt("KEY_ARGUMENT_ACTION", action)
				bundle.putString("KEY_ARGUMENT_HEX_COLOR", itemHeader.textColor)
				bundle.putString("KEY_ARGUMENT_TITLE", getString(R.string.titleTextColor))
				colorBottomSheetFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, colorBottomSheetFragment).commit()
			}
			Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM -> actionCustomColorCell(Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM)
			Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM -> actionCustomColorCell(Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM)
			Common.ACTION_SET_BORDER -> {
				val customColorFragment = CustomColorFragment()
				val bundle = Bundle()
				bundle.putInt("KEY_ARGUMENT_ACTION", action)
				bundle.putString("KEY_ARGUMENT_HEX_COLOR", borderColor)
				bundle.putString("KEY_ARGUMENT_TITLE", getString(R.string.borderColor))
				customColorFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, customColorFragment).commit()
			}
			Common.ACTION_SET_CONTRAST -> {
				val backgroundContrastFragment = BackgroundContrastFragment()
				val bundle = Bundle()
				bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
				backgroundContrastFragment.arguments = bundle
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_container_bts, backgroundContrastFragment).commit()
			}
			Common.ACTION_SET_BACKGROUND -> {
				// A current colour is passed on only in the nine-character #AARRGGBB form, such as
				// #FFFEFF9C; any other background passes an empty colour.
				if (typeBackground == 1 &&
					backgroundContent.length == 9) {
					val bundle = Bundle()
					bundle.putInt("KEY_ARGUMENT_ACTION", action)
					bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundContent)
					val backgroundBTSFragment = BackgroundBTSFragment()
					backgroundBTSFragment.arguments = bundle
					childFragmentManager.beginTransaction()
						.replace(R.id.fragment_container_bts, backgroundBTSFragment).commit()
				} else {
					val bundle = Bundle()
					bundle.putInt("KEY_ARGUMENT_ACTION", action)
					bundle.putString("KEY_ARGUMENT_HEX_COLOR", "")
					val backgroundBTSFragment = BackgroundBTSFragment()
					backgroundBTSFragment.arguments = bundle
					childFragmentManager.beginTransaction()
						.replace(R.id.fragment_container_bts, backgroundBTSFragment).commit()
				}
			}

		}
	}

	/**
	 * Applies a picked colour according to the action and marks a saved note as changed.
	 */
	override fun eventColorObject(actionColor: Int, hexColor: String) {
		when (actionColor) {
			Common.ACTION_SET_COLOR_TEXT_TITLE -> {
				tvHeader.setTextColor(Color.parseColor(hexColor))
				tvHeaderCreate.setTextColor(Color.parseColor(hexColor))
				itemHeader.textColor = hexColor
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}

			}
			Common.ACTION_SET_DEFAULT_TEXT_COLOR_ITEM -> {
				for (i in arrayListTimetable.indices) {
					for (j in arrayListTimetable[i].listTimetableItem.indices) {
						// Only cells selected in selection mode are recoloured, each redrawn at
						// position columnCount * j + i.
						if (arrayListTimetable[i].listTimetableItem[j].isCustom) {
							arrayListTimetable[i].listTimetableItem[j].textColor = hexColor
							timetableAdapter.notifyItemChanged(columnCount * j + i)
						}
					}
				}
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			Common.ACTION_SET_DEFAULT_BACKGROUND_COLOR_ITEM -> {
				for (i in arrayListTimetable.indices) {
					for (j in arrayListTimetable[i].listTimetableItem.indices) {
						if (arrayListTimetable[i].listTimetableItem[j].isCustom) {
							arrayListTimetable[i].listTimetableItem[j].backgroundColor =
								hexColor
							timetableAdapter.notifyItemChanged(columnCount * j + i)
						}
					}
				}
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			Common.ACTION_SET_BORDER -> { // custom border color
				// The adapter holds its own border colour, so it is updated before the full
				// redraw.
				borderColor = hexColor
				timetableAdapter.borderColor = borderColor
				timetableAdapter.notifyDataSetChanged()
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
			// A picked background colour switches the type to 1 and redraws both background
			// images.
			Common.ACTION_SET_BACKGROUND -> {
				typeBackground = 1
				backgroundContent = hexColor
				imgBgNote.setImageBitmap(
					Common.createBitmapBackgroundTimetable(
						backgroundContent, widthNote, heightNote
					)
				)
				imgBgCreate.setImageBitmap(
					Common.createBitmapBackgroundTimetable(
						backgroundContent,
						imgBgCreate.width,
						imgBgCreate.height
					)
				)
				if (noteStatusToSave == 3) {
					noteStatusToSave = 2
					context?.let {
						ImageViewCompat.setImageTintList(
							imgSave, ColorStateList.valueOf(
								ContextCompat.getColor(it, R.color.black86)
							)
						)
					}
				}
			}
		}
	}

	override fun eventContrastObject(progress: Int) {
		// Alpha is 255 - progress on black below 255 and progress - 255 on white from 255 up. For
		// example, 0 gives "#FF000000", 200 gives "#37000000", 255 gives "#00FFFFFF" and 510 gives
		// "#FFFFFFFF". Color.parseColor needs two alpha digits, so progress must stay within 0..510.
		hexColorContrast = if (progress < 255) {
			// Integer.toHexString adds no leading zero, so single digits are padded: progress 250
			// gives 5, written 05, for #05000000.
			val colorValue = Integer.toHexString(255 - progress)
			val colorValueWithTwoPlace =
				if (colorValue.length == 1) "0$colorValue" else colorValue
			"#${colorValueWithTwoPlace}000000"
		} else {
			val colorValue = Integer.toHexString(progress - 255)
			val colorValueWithTwoPlace =
				if (colorValue.length == 1) "0$colorValue" else colorValue
			"#${colorValueWithTwoPlace}FFFFFF"
		}
		// The contrast corners match refreshLayout: a twentieth of the shorter note side.
		val cornerRadius = minOf(widthNote, heightNote) / 20f
		val drawable = GradientDrawable().apply {
			shape = GradientDrawable.RECTANGLE
			setColor(Color.parseColor(hexColorContrast))
			this.cornerRadius = cornerRadius
		}
		viewContrast.background = drawable
		viewContrastCreate.setBackgroundColor(Color.parseColor(hexColorContrast))
		if (noteStatusToSave == 3) {
			noteStatusToSave = 2
			context?.let {
				ImageViewCompat.setImageTintList(
					imgSave, ColorStateList.valueOf(
						ContextCompat.getColor(it, R.color.black86)
					)
				)
			}
		}
	}

    /**
     * Stores the new shape and reshapes the grid before tvCheckHeight takes the new line count, so
     * heightItemPx follows on the next layout.
     */
    override fun eventEditSizeTableObject(row: Int, column: Int, line: Int) {
        rowCount = row
        columnCount = column
        lineCount = line
        actionChangeSizeTable()
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        tvCheckHeight.setLines(lineCount)

        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
            ImageViewCompat.setImageTintList(imgSave, context?.getColorStateList(R.color.black86))
        }
    }

    /**
     * Lifts the content area above a bottom panel of the given height and expands the sheet. The
     * margin is the height minus the settings bar height minus 16dp plus 48dp, floored at 0: at
     * density 2, an 800 px panel and a 150 px bar give 800 - 150 - 32 + 96 = 714.
     */
    override fun eventSizeBottomObject(width: Int, height: Int) {
        context?.let {
            // refreshLayout is set first, so the resulting layout change sizes the note again.
            refreshLayout = true
            val paramsContent = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            paramsContent.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            paramsContent.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
            paramsContent.addRule(RelativeLayout.ABOVE, R.id.layout_setting_note)

            val marginBottom = height - rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height - Common.dpToPx(16f, it) + Common.dpToPx(48f, it)
            paramsContent.bottomMargin = if (marginBottom > 0) marginBottom else 0
            layoutNoteContent.layoutParams = paramsContent

            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Applies the theme first, then stores templatePosition so the next save records the new
     * template, then loads the template file and marks the note as changed.
     */
    override fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int) {
        this.lightMode = lightMode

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
        // Pushes the size to the adapter and the headers, stores it, updates the label, and
        // resizes tvCheckHeight so heightItemPx follows.
        timetableAdapter.textSize = textSize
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
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP,  textSize.toFloat())
        tvCheckHeight.setLines(lineCount)
    }

    /**
     * Sets an asset background. VIP users may pick any; other users get only non-VIP items, and a
     * VIP item opens the VIP dialog without changing the background.
     */
    override fun eventThumbnailObject(itemBackground: BackgroundItem) {
        // check is vip
        val isVip = MainActivity.isVip
        if (isVip) {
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
        } else {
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

    /**
     * Same effect as the type dialog: a new border type redraws the grid and marks a saved note as
     * changed, while the type already in use changes nothing.
     */
    override fun eventTypeCellObject(type: Int) {
        if (typeBorder != type) {
            timetableAdapter.typeItem = type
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

    /**
     * Takes the pin state, id and creation time from the caller; when isSaved is true the note
     * counts as saved. A pinned note gets the primary pin tint and shows pined_notice.
     */
    override fun eventPin(isPinned: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        this.isPinned = isPinned
        this.timeCreate = timeCreate
        this.idNote = id
        if (isPinned) {
            context?.let {
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary)))
                Toast.makeText(it, it.getString(R.string.pined_notice), Toast.LENGTH_LONG).show()
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86)))
            }
        }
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

    /**
     * While the keyboard shows, the input bar replaces the settings bar and the table layout
     * catches clicks; when it hides, the bars swap back and any pending edit is committed.
     */
    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            layoutInput.visibility = View.VISIBLE
            layoutAction.visibility = View.INVISIBLE
            rootView.findViewById<CoordinatorLayout>(R.id.layout_table).isClickable = true
        } else {
            rootView.findViewById<CoordinatorLayout>(R.id.layout_table).isClickable = false
            layoutInput.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            if (txtTarget != null) {
                notifyItemTable()
            }
        }
    }
    override fun onExitApp() {
    }

    override fun eventSymbolObject(position: Int) {
    }

    override fun eventChangeCheckBox(isChecked: Boolean) {
    }

}
