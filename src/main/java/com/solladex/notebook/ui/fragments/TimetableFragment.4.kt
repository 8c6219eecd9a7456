package com.solladex.notebook.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.table.CustomUiBTSTableFragment
import com.solladex.notebook.ui.fragments.bts.table.SizeTableFragment
import com.solladex.notebook.ui.fragments.bts.table.TemplateTableFragment
import com.solladex.notebook.ui.fragments.bts.table.TypeCellTableFragment
import com.solladex.notebook.widget.TimetableAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min

/**
 * A table note editor. Cells live in arrayListTimetable by column, and the header is kept
 * separately in itemHeader. Style edits go through the bold, italic and colour caches before they
 * reach a target.
 */
class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private var boldCache: Int = 0
    private var heightItemPx: Int = 0
    private var idNote: Int = 0
    private var italicCache: Int = 0
    private var prePosition: Int = 0
    private var refreshLayout: Boolean = false
    private var templatePosition: Int = 0
    private var timeCreate: Int = 0
    private var txtTarget: TextView? = null

    private lateinit var checkBoxAll: CheckBox
    private lateinit var edtInput: EditText
    private lateinit var imgBold: ImageView
    private lateinit var imgDoneInput: ImageView
    private lateinit var imgItalic: ImageView
    private lateinit var imgPinNote: ImageView
    private lateinit var imgSave: ImageView
    private lateinit var imgSetColor: ImageView
    private lateinit var imgSetPass: ImageView
    private lateinit var imgSetTypeItem: ImageView
    private lateinit var imgTemplates: ImageView
    private lateinit var imgCellCount: ImageView

    /**
     * The initial value 6 matches neither branch of the OK handler.
     */
    private var actionSetColor: Int = 6
    private var textColorItemDefault = "#FF000000"
    private var backgroundColorItemDefault = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    private var hexColorContrast = "#00FFFFFF"
    private var typeBackground = 2
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1
    private var align = 1

    /**
     * These sizes are sent with the pin request and stored in the pin cache.
     */
    private var widthNoteAppWidget = 162
    private var heightNoteAppWidget = 108
    private var isPined = false

    private var backgroundColorItemCache = "#FFFEFF9C" //item hiện tại đang cập nhật màu nền
    private var textColorItemCache = "#FF000000" //item hiện tại đang cập nhật màu chữ
    private var isDefaultTextColorCache =1 //check chữ dùng màu mặc định
    private var isDefaultBackgroundColorCache = 1

    /**
     * The header is a TimetableItem with a transparent background. It is stored in the content
     * string next to the columns.
     */
    private var itemHeader = TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)
    private lateinit var layoutNoteContent: RelativeLayout
    var rowCount: Int = 3
    var columnCount: Int = 3
    private var lineCount: Int = 1
    private lateinit var layoutActionCustomCell: LinearLayout
    private lateinit var layoutTitleCustomCell: RelativeLayout
    private lateinit var tvHeader: TextView
    var textSize: Int = 12


    private var reminiscentName = ""
    private var password = ""
    private lateinit var layoutBitmapNote: RelativeLayout
    private var notePictureName = ""

    internal var widthScreen: Int = 0

    internal lateinit var lottieAnimationSave: LottieAnimationView
    internal lateinit var lottieAnimationPin: LottieAnimationView
    private lateinit var recyclerViewContent: RecyclerView

    private var lightMode = true
    private lateinit var tvSize: TextView

    internal lateinit var sharedPreferences: SharedPreferences

    private lateinit var timetableAdapter: TimetableAdapter
    private val animationManual: AnimationDrawable = AnimationDrawable()

    /**
     * These hold queued hint callbacks. The first save or pin press clears them.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()

    private lateinit var viewOutSideBottomSheet: View

    internal lateinit var viewBlur: View

    companion object {
        /**
         * trạng thái lưu của note
         */
        var noteStatusToSave = 1

        /**
         * This must be initialised before the back button is pressed, or accessing it throws.
         */
        lateinit var dialogExit: Dialog
    }

    /**
     * Gán sự kiện cho các view của màn hình
     */
    private fun action() {
        getRootView().findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(edtInput, context)
            // Any status other than 3 goes through the exit dialog. Only status 3 skips it and
            // leaves for the notes list at once.
            if (noteStatusToSave != 3) {
                dialogExit.show()
            } else {
                activity?.let {
                    // The rating dialog is the fallback only when showAd returns false, so a user
                    // never gets both on the same exit.
                    if (!AdManager.getInstanceAd()
                            .showAd(activity = it as Activity)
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
                    // This navigation runs whether or not the ad or the rating dialog was shown.
                    // The dialog is built from the activity context, so it opens over
                    // NotesFragment.
                    val fragmentManager: FragmentManager = it.supportFragmentManager
                    fragmentManager.beginTransaction()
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

        imgCellCount.setOnClickListener {
            // Every sheet opener sets its own one-time guide flag on first use. The key strings
            // must match wherever the flags are read.
            if (!sharedPreferences.getBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_COUNT_COLUMN", columnCount)
            bundle.putInt("KEY_ARGUMENT_COUNT_ROW", rowCount)
            bundle.putInt("KEY_ARGUMENT_COUNT_LINE", lineCount)
            val fgm = SizeTableFragment()
            fgm.arguments = bundle
            // All bottom-sheet screens share fragment_container_bts. Opening one replaces
            // whichever was shown.
            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, fgm)
                .commit()
        }

        /**
         * Hiển thị bàn phím khi click vào title
         */
        tvHeader.setOnClickListener {
            // A cell that was being edited is committed before the header becomes the input
            // target. Otherwise that cell's pending text would be lost.
            if (txtTarget != null) {
                notifyItemTable()
            }
            txtTarget = null
            Log.d("showKeyboard", "0")
            edtInput.setText("")

            edtInput.setText(tvHeader.text)
            // The caret goes to the end of the copied header text.
            edtInput.setSelection(edtInput.text.length)
            txtTarget = tvHeader
            activity?.let { it1 -> Common.showKeyboard(it1, edtInput) }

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

            // The caches are seeded from the header so that the bold, italic and colour controls
            // start from its current style, not from the last edited cell.
            boldCache=itemHeader.bold
            italicCache=itemHeader.italic

            backgroundColorItemCache=itemHeader.backgroundColor
            textColorItemCache=itemHeader.textColor
            isDefaultTextColorCache=itemHeader.isDefaultTextColor()
            isDefaultBackgroundColorCache=itemHeader.isDefaultBackgroundColor()

        }

        /**
         * chọn màu cho item
         */
        imgSetColor.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            }

            val fc = CustomUiBTSTableFragment()

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, fc)
                .commit()
        }

        /**
         * set Kích thước text
         */
        tvSize.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_SIZE_MANUAL_3", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SIZE_MANUAL_3", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", textSize)
            bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", widthScreen)
            val def = TextSizeBTSFragment()
            def.arguments = bundle

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, def)
                .commit()
        }

        /**
         * Đổi kiểu item
         */
        imgSetTypeItem.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8", true).apply()
            }

            val type = TypeCellTableFragment()

            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, type)
                .commit()
        }


        /**
         * Lưu lại bản note
         */
        imgSave.setOnClickListener {
            // The first press of save marks the hint as seen. It drops any hint still queued on
            // the handler and hides the hint animation if it is playing. Later presses only save.
            if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()
                handlesSave.removeCallbacksAndMessages(null)
                if(lottieAnimationSave.isAnimating){
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }
            saveNote()
        }

        imgPinNote.setOnClickListener {
            // This works the same way as the save hint: the first press cancels the queued pin
            // hint and hides its animation.
            if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()
                handlesPin.removeCallbacksAndMessages(null)
                if(lottieAnimationPin.isAnimating){
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }
            // Nothing happens when the note is already pinned. The guide flag and animation
            // handling above still run.
            if (!isPined) {
                // Tables with more cells than Common.MAX_SIZE_TABLE are also snapshotted to a JPG
                // before pinning. For example, 4 rows by 5 columns is 20 cells and is compared
                // against that limit.
                if(rowCount*columnCount>Common.MAX_SIZE_TABLE){
                    context?.let {
                        Utils.LogD("CheckLogxx: "+layoutBitmapNote.width+" -- "+ layoutBitmapNote.height)
                        val bitmap =
                            Common.viewToBitmap(layoutBitmapNote, it)
                        // The file name is created once from the current millis and then kept.
                        // Repeated pins of the same note write to the same picture name, and the
                        // name is also stored in the content string below.
                        if (notePictureName.isEmpty()) {
                            notePictureName = System.currentTimeMillis().toString()
                        }
                        Utils.LogD("CheckLogxx: 1")
                        Common.saveBitmapToJPG(it, bitmap, notePictureName)

                        Utils.LogD("CheckLogxx: 3")
                    }
                }

                context?.let {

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
                    // Without pin-request support there is no prompt to show, so the manual
                    // tutorial is the only path.
                    if (widgetManager.isRequestPinAppWidgetSupported) {
                        // Milliseconds are divided by 1000 so the creation time is whole seconds
                        // and fits an Int.
                        timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                        val pi: PendingIntent = WidgetPinnedReceiver.getPendingIntent(
                            it,
                            idNote,
                            strContent,
                            3,
                            noteStatusToSave,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password, reminiscentName
                        )
                        // The cache gets exactly the values given to the PendingIntent above. Keep
                        // both argument lists in step when one changes.
                        Utils.setCachePinWidget(
                            Utils.CachePinWidget(
                                idNote, strContent,
                                3,
                                noteStatusToSave,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password, reminiscentName
                            )
                        )
                        val typeBundle = Bundle()
                        typeBundle.putBoolean("request", true)
                        // The "request" flag travels in the pin request's extras. A false result
                        // means the request was not accepted, and the user is shown how to add the
                        // widget by hand.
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

        getRootView().findViewById<ImageView>(R.id.img_light).setOnClickListener {
            lightMode = !lightMode
            setModeTheme()
        }

        getRootView().findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            context?.let {

                // Opening the manual clears the first-table flag and stops the hint animation if
                // it is still running.
                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_TABLE", false).apply()

                if (animationManual.isRunning) {
                    animationManual.stop()
                }

                val dialog = Dialog(it)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_table)
                val window: Window? = dialog.window
                // The dialog is sized from screen width only. A 1080 px wide screen gives 972 by
                // 1512 px.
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
            if (!sharedPreferences.getBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6", true)
                    .apply()
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, TemplateTableFragment()).commit()
        }

        //Mật khẩu
        imgSetPass.setOnClickListener {
            // Non-VIP users get the upgrade dialog with an empty callback, so nothing follows when
            // it closes.
            if (MainActivity.isVip()) {
                configDialogPass()
            } else {
                context?.let {
                    val callback: () -> Unit = { }
                    Common.dialogGoToVIP(it, widthScreen, 1, callback)
                }
            }
        }

        // A tap outside hides the sheet only when it is fully expanded. Other states are left
        // alone.
        viewOutSideBottomSheet.setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        getRootView().findViewById<View>(R.id.view_bg).setOnClickListener {
            Utils.LogD("checkClickOut")
            Common.hideSoftKeyboard(edtInput, context)
        }

        // Cancel leaves custom-cell mode without opening a picker. It sets refreshLayout and puts
        // the note content's elevation back to 0.
        getRootView().findViewById<TextView>(R.id.txt_cancel_custom).setOnClickListener {
            refreshLayout = true
            layoutNoteContent.elevation = 0F
            viewBlur.elevation = 1F
            layoutActionCustomCell.visibility = View.GONE
            viewBlur.visibility = View.GONE
            timetableAdapter.setCustomType(false)
            context?.let {
                activity?.window?.statusBarColor = ContextCompat.getColor(it, R.color.backgroundMain)
            }

            layoutTitleCustomCell.visibility = View.GONE

            timetableAdapter.notifyDataSetChanged()
        }

        getRootView().findViewById<TextView>(R.id.txt_ok_custom).setOnClickListener {

            layoutTitleCustomCell.visibility = View.GONE

            // Action 8 edits the default text colour and 9 the default background colour. Any
            // other value, including the initial 6, only closes custom mode.
            if (actionSetColor == 8) {
                val cusColor = CustomColorFragment()

                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionSetColor)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", textColorItemDefault)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    getString(R.string.textColorDefault)
                )

                cusColor.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, cusColor).commit()

            } else if (actionSetColor == 9) {
                val cusColor = CustomColorFragment()

                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", actionSetColor)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorItemDefault)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    getString(R.string.backgroundColorDefault)
                )

                cusColor.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, cusColor).commit()
            }
            context?.let {
                activity?.window?.statusBarColor = ContextCompat.getColor(it, R.color.backgroundMain)
            }

            // Unlike cancel, OK leaves the note content at elevation 1.
            layoutNoteContent.elevation = 1F
            viewBlur.elevation = 1F
            layoutActionCustomCell.visibility = View.GONE
            viewBlur.visibility = View.GONE
            timetableAdapter.setCustomType(false)

            timetableAdapter.notifyDataSetChanged()
        }

        // This marks or unmarks every cell in every column as custom, then redraws the whole
        // table.
        checkBoxAll.setOnCheckedChangeListener { _, isChecked ->
            for (i in arrayListTimetable.indices) {
                for (k in arrayListTimetable[i].listTimetableItem.indices) {
                    arrayListTimetable[i].listTimetableItem[k].setCustom(isChecked)
                }
            }
            timetableAdapter.notifyDataSetChanged()
        }

        imgBold.setOnClickListener {
            // The bold flag toggles between 1 and 0, and the tint shows the new state.
            if (boldCache == 1) {
                boldCache = 0
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let { it1 ->
                        ContextCompat.getColorStateList(it1, R.color.black86)
                    })
            } else {
                boldCache = 1
                ImageViewCompat.setImageTintList(
                    imgBold, context?.let { it1 ->
                        ContextCompat.getColorStateList(it1, R.color.colorPrimary)
                    })
            }

            // The typeface is applied only when a text is targeted. Otherwise only the cached flag
            // and the tint change.
            context?.let {ct ->
                if (txtTarget != null) {
                    // The font comes from both flags together. Bold 1 with italic 1 gives bold
                    // italic, bold 1 with italic 0 gives bold, and so on. This choice is
                    // duplicated in the italic handler and the two must stay the same.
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
            // This mirrors the bold handler, with italic as the toggled flag.
            if (italicCache == 1) {
                italicCache = 0
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let { it1 ->
                        ContextCompat.getColorStateList(it1, R.color.black86)
                    })
            } else {
                italicCache = 1
                ImageViewCompat.setImageTintList(
                    imgItalic, context?.let { it1 ->
                        ContextCompat.getColorStateList(it1, R.color.colorPrimary)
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
            // Done on the header commits it and closes the keyboard. Done on a cell moves to the
            // next one instead.
            if (txtTarget == tvHeader) {
                notifyItemTable()
                Common.hideSoftKeyboard(edtInput, context)
            } else {
                // On the last position the keyboard closes. With itemCount 9, prePosition 8 hides
                // it and prePosition 7 scrolls to 8.
                if (timetableAdapter.itemCount - 1 <= prePosition) {
                    Common.hideSoftKeyboard(edtInput, context)

                } else {
                    if (timetableAdapter.getNextViewInput(prePosition + 1) != null) {
                        // Inside this branch prePosition + 1 is already at most itemCount - 1, so
                        // min keeps the target in range.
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
}
