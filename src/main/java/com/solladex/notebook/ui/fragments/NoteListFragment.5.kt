package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.LayoutChangeListener
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.list.CustomUiBTSListFragment
import com.solladex.notebook.ui.fragments.bts.list.SymbolFragment
import com.solladex.notebook.widget.NoteListAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.ArrayList
import java.util.Calendar

/**
 * Editor for a list note: header text, content items, styling, password and home-screen widget
 * pinning, with option panels shown in a bottom sheet.
 */
class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {
    private var idNote = 0
    private lateinit var imgSave: ImageView
    lateinit var edtInput: EditText
    lateinit var itemHeader: NoteListContent.HeaderItem
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>

    lateinit var tvHeader: TextView
    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    lateinit var imgBold: ImageView
    lateinit var imgItalic: ImageView
    private lateinit var imgPinNote: ImageView
    private var pined = false
    lateinit var sharedPreferences: SharedPreferences
    var showCheckBox = false
    private var timeCreate = 0
    var widthScreen = 0
    private var password = ""
    private var reminiscentName = ""
    private var lightMode = true

    private var textColorContent = "#FF000000"
    private var backgroundColorContent = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    private var hexColorContrast = "#00FFFFFF"
    private var typeBackground = 2
    private var background = "basic/cute/cute_free_6.webp"
    private lateinit var imgTypeSymbol: ImageView
    var positionSymbolSelected = 0

    var txtTarget: TextView? = null
    var textSize = 12

    private lateinit var tvSize: TextView

    private lateinit var imgSetColor: ImageView

    private var sDotSymbol = Common.LIST_SYMBOL[0]

    private lateinit var viewOutSideBottomSheet: View

    /**
     * Default widget size passed to the pin callback and the pin cache.
     */
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108

    /**
     * Hint animation, stopped when the manual is opened.
     */
    private val x = AnimationDrawable()
    /**
     * Handlers bind to the looper of the thread creating the fragment; they hold the delayed pin
     * and save hints.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()

    // Wires the toolbar, bottom sheet and option buttons to their actions.
    private fun action() {
        getRootView().findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(edtInput, context)
            // Any status other than 3 asks for confirmation through dialogExit; only status 3
            // leaves directly.
            if (noteStatusToSave != 3) {
                dialogExit.show()
            } else {
                activity?.let { activity ->
                    if (!AdManager.getInstanceAd().showAd(activity)) {
                        // Dialog width is 90% of the screen width, e.g. 1080 px gives 972 px.
                        context?.let { context ->
                            Exiting.dialogRating(
                                context,
                                (widthScreen * 0.9).toInt(),
                                this@NoteListFragment,
                                this@NoteListFragment
                            )
                        }
                    }
                    // The note list replaces this screen whether or not an ad was shown.
                    activity.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true).replace(
                            R.id.fragment_container, NotesFragment::class.java,
                            null, null
                        ).commit()
                }
            }
        }
        tvHeader.setOnClickListener {
            if (txtTarget != null) {
                // Another text is being edited, so its item is refreshed first. The click is then
                // replayed with txtTarget cleared, which takes the else branch.
                notifyItem(object : LayoutChangeListener {
                    override fun onLayoutChanged() {
                        txtTarget = null
                        tvHeader.performClick()
                    }
                })
            } else {
                txtTarget = null
                Log.d("showKeyboard", "0")
                edtInput.setText("")
                edtInput.setText(tvHeader.text)
                edtInput.setSelection(edtInput.text.length)
                // The target is assigned only after the input is filled, so while the header text
                // loads txtTarget is still null.
                txtTarget = tvHeader
                activity?.let { Common.showKeyboard(it, edtInput) }
                // Bold and italic icons are tinted to match the header's current style before the
                // keyboard opens.
                if (itemHeader.bold == 1) ImageViewCompat.setImageTintList(
                    imgBold,
                    context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
                else ImageViewCompat.setImageTintList(
                    imgBold,
                    context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
                if (itemHeader.italic == 1) ImageViewCompat.setImageTintList(
                    imgItalic,
                    context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
                else ImageViewCompat.setImageTintList(
                    imgItalic,
                    context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
                configKeyBoardNoteBeforeShow(itemHeader.bold, itemHeader.italic, 0)
            }
        }
        imgTypeSymbol.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_SYMBOLS_MANUAL_2", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SYMBOLS_MANUAL_2", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_POSITION_SYMBOL_SELECTED", positionSymbolSelected)
            bundle.putBoolean("KEY_ARGUMENT_SHOW_CHECK_BOX", showCheckBox)
            val fragment = SymbolFragment()
            fragment.arguments = bundle
            // All option panels share one container, so opening one replaces whichever panel was
            // open.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, fragment)
                .commit()
        }
        imgSave.setOnClickListener {
            // On the first tap, set the flag and cancel the pending save hint. The hint animation
            // is also stopped here so it cannot reappear once the user has found the button.
            if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()

                handlesSave.removeCallbacksAndMessages(null)
                if (lottieAnimationSave.isAnimating) {
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }

            saveNote()
        }
        tvSize.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_SIZE_MANUAL_3", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SIZE_MANUAL_3", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", textSize)
            bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", widthScreen)
            val fragment = TextSizeBTSFragment()
            fragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, fragment)
                .commit()
        }
        imgPinNote.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()

                handlesPin.removeCallbacksAndMessages(null)
                if (lottieAnimationPin.isAnimating) {
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }
            // Pinning is attempted only while the note is not pinned. The widget gets a snapshot
            // of the current styling and items.
            if (!pined) {
                val listContentNote = Common.objectNoteListToString(
                    NoteListContent(
                        textSize,
                        typeBackground,
                        sDotSymbol,
                        showCheckBox,
                        listContent,
                        background,
                        backgroundColorContent,
                        textColorContent,
                        borderColor,
                        itemHeader,
                        hexColorContrast
                    )
                )
                context?.let { context ->
                    val mAppWidgetManager = AppWidgetManager.getInstance(context)
                    val myProvider =
                        ComponentName(context, NoteListAppWidgetProvider::class.java)
                    if (mAppWidgetManager.isRequestPinAppWidgetSupported) {
                        // Creation time in Unix seconds, narrowed to Int.
                        timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                        val pinnedWidgetCallbackIntent = WidgetPinnedReceiver.getPendingIntent(
                            context,
                            idNote,
                            listContentNote,
                            2,
                            noteStatusToSave,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )

                        // The cache holds exactly the values packed into the callback intent, so
                        // both must stay in sync when either changes.
                        Utils.setCachePinWidget(
                            Utils.CachePinWidget(
                                idNote,
                                listContentNote,
                                2,
                                noteStatusToSave,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password,
                                reminiscentName
                            )
                        )

                        // The callback intent is sent only if the launcher actually adds the
                        // widget. A false result, like an unsupported launcher, shows the manual
                        // pinning tutorial instead.
                        val success = mAppWidgetManager.requestPinAppWidget(
                            myProvider,
                            Bundle(),
                            pinnedWidgetCallbackIntent
                        )
                        if (!success) Common.dialogTutorialPin(context, widthScreen)
                    } else Common.dialogTutorialPin(context, widthScreen)
                }
            }
        }
        imgSetColor.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false))
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            val fragment = CustomUiBTSListFragment()
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, fragment)
                .commit()
        }
        getRootView().findViewById<ImageView>(R.id.img_light).setOnClickListener {
            lightMode = !lightMode
            setModeTheme()
        }
        getRootView().findViewById<ImageView>(R.id.img_lock).setOnClickListener {
            // Non-VIP users go through the upgrade dialog, which opens the password dialog as its
            // callback.
            if (MainActivity.isVip())
                configDialogPass()
            else {
                context?.let { context ->
                    Common.dialogGoToVIP(
                        context,
                        widthScreen,
                        0
                    ) { configDialogPass() }
                }
            }
        }
        getRootView().findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            context?.let { context ->
                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_LIST", false).apply()
                // Opening the manual stops the hint animation on the button.
                if (x.isRunning) x.stop()
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_list)
                // Sized from screen width, e.g. 1080 px gives 972 x 1512 px.
                dialog.window?.setLayout(
                    (widthScreen * 0.9).toInt(),
                    (widthScreen * 1.4).toInt()
                )
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.findViewById<TextView>(R.id.txt_cancel).setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
        // Swallows taps so they do not reach the views under the blur layer.
        getRootView().findViewById<View>(R.id.view_blur).setOnClickListener { /* consume */ }
        // Tapping outside hides the sheet only when it is fully expanded.
        viewOutSideBottomSheet.setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Tapping empty space in the layout closes the keyboard.
        getRootView().findViewById<CoordinatorLayout>(R.id.layout_notelist)
            .setOnClickListener { Common.hideSoftKeyboard(edtInput, context) }
    }

    /**
     * Shared by every instance: dialogExit must be initialised before back is pressed with a
     * status other than 3.
     */
    companion object {
        lateinit var dialogExit: Dialog

        var noteStatusToSave = 1
    }
}
