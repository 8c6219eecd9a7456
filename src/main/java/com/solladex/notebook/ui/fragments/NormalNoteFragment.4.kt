package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.normal.CustomUiBTSNormalFragment
import com.solladex.notebook.widget.NoteAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar

/**
 * Editor screen for a plain note. It tracks text style, alignment and colours in fields so they
 * can be saved or pinned to a home-screen widget.
 */
class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    private val x = AnimationDrawable()

    internal var bold = 0
    private var idNote = 0

    private lateinit var imgAlignCenter: ImageView
    private lateinit var imgAlignLeft: ImageView
    private lateinit var imgAlignRight: ImageView
    internal lateinit var imgBold: ImageView
    private lateinit var imgColor: ImageView
    internal lateinit var imgItalic: ImageView
    private lateinit var imgPinNote: ImageView
    internal lateinit var imgSave: ImageView
    internal var italic = 0

    internal lateinit var lottieAnimationPin: LottieAnimationView
    /**
     * Any pending callbacks on this handler are all cleared the first time the user taps pin by
     * hand.
     */
    private val handlesPin: Handler = Handler()

    internal lateinit var lottieAnimationSave: LottieAnimationView
    private val handlesSave: Handler = Handler()

    private var pined = false

    internal lateinit var sharedPreferences: SharedPreferences

    private var timeCreate = 0

    private lateinit var tvDone: TextView
    internal lateinit var tvNote: EditText
    private lateinit var tvSize: TextView
    private lateinit var viewOutSideBottomSheet: View

    internal var widthScreen = 0

    private var password = ""
    internal var textSize = 12
    private var noteContent = ""
    private var backgroundColorString = "#FFFEFF9C"
    private var hexColorContrast = "#00FFFFFF"
    private var textColorString = "#FF000000"
    private var linkBackground = "basic/cute/cute_free_6.webp"
    private var typeBackground = 1
    private var align = 1

    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108

    private var reminiscentName = ""
    private var lightMode = true

    /**
     * Wires every click and text listener. All lateinit views, rootView and sharedPreferences must
     * be assigned before this runs, or the first access throws.
     */
    private fun action() {
        tvNote.setOnClickListener {
            activity?.let { it1 -> Common.showKeyboard(it1, tvNote) }
        }
        tvDone.setOnClickListener {
            // noteContent is refreshed only here. Pinning uses noteContent, so text typed since
            // the last Done tap is not in the pinned widget.
            noteContent = tvNote.text.toString()
            Common.hideSoftKeyboard(tvNote, context)
        }

        imgPinNote.setOnClickListener {
            // The first manual pin tap stores a flag, cancels any queued callbacks and hides a
            // running pin animation. Later taps skip this block.
            if(!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()
                handlesPin.removeCallbacksAndMessages(null)
                if(lottieAnimationPin.isAnimating) {
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }

            if (!pined) context?.let { context ->
                val mAppWidgetManager = AppWidgetManager.getInstance(context)
                val myProvider = ComponentName(context, NoteAppWidgetProvider::class.java)
                val content = Common.objectNoteNormalToString(NoteNormalContent(noteContent, backgroundColorString, textSize, textColorString, bold, italic, align, typeBackground, linkBackground, hexColorContrast))

                if (mAppWidgetManager.isRequestPinAppWidgetSupported) {

                    // Whole seconds since the epoch, cut to Int. For example, 1,700,000,123,456 ms
                    // becomes 1,700,000,123, which fits below Int.MAX_VALUE (2,147,483,647).
                    timeCreate = (Calendar.getInstance().timeInMillis/1000).toInt()

                    // The callback intent and the cache get the same arguments in the same order,
                    // so the two stay in step. Change both together.
                    val pinnedWidgetCallbackIntent = WidgetPinnedReceiver.getPendingIntent(context, idNote, content, 1, noteStatus, timeCreate, widthNoteAppWidget, heightNoteAppWidget, password, reminiscentName)
                    Utils.setCachePinWidget(Utils.CachePinWidget(idNote, content, 1, noteStatus, timeCreate, widthNoteAppWidget, heightNoteAppWidget, password, reminiscentName))

                    // A false result means the launcher refused the request, so the manual pin
                    // tutorial is shown instead.
                    val success = mAppWidgetManager.requestPinAppWidget(myProvider, Bundle(), pinnedWidgetCallbackIntent)
                    if (!success) Common.dialogTutorialPin(context, widthScreen)
                } else {
                    Common.dialogTutorialPin(context, widthScreen)
                }
            }
        }

        // Passes the current size and screen width to the size sheet. Opening it again replaces
        // any sheet already in the container.
        tvSize.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", textSize)
            bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", widthScreen)
            val textSizeBTSFragment: TextSizeBTSFragment = TextSizeBTSFragment()
            textSizeBTSFragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, textSizeBTSFragment).commit()
        }

        imgSave.setOnClickListener {
            // Same one-time flag-and-cancel step as pin, for the save hint, before the note is
            // saved.
            if(!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()
                handlesSave.removeCallbacksAndMessages(null)
                if(lottieAnimationSave.isAnimating) {
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }
            saveNote()
        }

        imgBold.setOnClickListener {

            if(!sharedPreferences.getBoolean("KEY_SFR_BOLD_MANUAL_4", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_BOLD_MANUAL_4", true).apply()
            }

            // Any formatting change turns a saved note (3) back to unsaved (2) and resets the save
            // icon tint.
            if(noteStatus == 3) {
                noteStatus = 2
                context?.let {
                    ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            }
            if (bold == 1) {
                // The font is picked from the bold and italic pair, giving one of four faces. The
                // !! throws if the fragment is detached when tapped.
                val typeface = if(italic == 1) context?.resources?.getFont(R.font.roboto_italic)!! else context?.resources?.getFont(R.font.roboto_regular)!!
                tvNote.typeface = typeface
                bold = 0
                context?.let {
                    ImageViewCompat.setImageTintList(imgBold, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            } else {
                val typeface = if(italic == 1) context?.resources?.getFont(R.font.roboto_bold_italic)!! else context?.resources?.getFont(R.font.roboto_bold)!!
                tvNote.typeface = typeface
                bold = 1
                context?.let {
                    ImageViewCompat.setImageTintList(imgBold, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                }
            }
        }
        imgItalic.setOnClickListener {
            if(!sharedPreferences.getBoolean("KEY_SFR_ITALIC_MANUAL_5", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_ITALIC_MANUAL_5", true).apply()
            }
            if(noteStatus == 3) {
                noteStatus = 2
                context?.let {
                    ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            }
            if (italic == 1) {
                // Mirrors the bold toggle: the font keeps the current bold state while italic
                // flips.
                val typeface = if(bold == 1) context?.resources?.getFont(R.font.roboto_bold)!! else context?.resources?.getFont(R.font.roboto_regular)!!
                tvNote.typeface = typeface
                italic = 0
                context?.let {
                    ImageViewCompat.setImageTintList(imgItalic, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            } else {
                val typeface = if(bold == 1) context?.resources?.getFont(R.font.roboto_bold_italic)!! else context?.resources?.getFont(R.font.roboto_italic)!!
                tvNote.typeface = typeface
                italic = 1
                context?.let {
                    ImageViewCompat.setImageTintList(imgItalic, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                }
            }
        }
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(tvNote, context)
            // With unsaved changes the exit dialog opens. Otherwise the rating dialog shows only
            // when no ad was shown, and the list screen replaces this one either way.
            if (noteStatus != 3) dialogExit.show() else {
                activity?.let {
                    if (!AdManager.instanceAd.showAd(it)) context?.let { it1 ->
                        Exiting.dialogRating(it1, (widthScreen * 0.9).toInt(), this, this)
                    }
                    val fragmentManager: FragmentManager = it.supportFragmentManager
                    fragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null, null)
                        .commit()
                }
            }
        }

        rootView.findViewById<ImageView>(R.id.img_lock).setOnClickListener {
            // The password dialog opens at once for VIP users. Others see the VIP dialog, whose
            // callback opens it after upgrading.
            if(MainActivity.isVip())  configDialogPass() else {
                context?.let { Common.dialogGoToVIP(it, widthScreen, 1) { configDialogPass() } }
            }
        }
        imgColor.setOnClickListener {
            if(!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            }
            // The colour sheet takes the same container as the size sheet, so only one is shown at
            // a time.
            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, CustomUiBTSNormalFragment()).commit()
        }

        tvNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Typing marks a saved note as unsaved, the same as a formatting change.
                if(noteStatus == 3) {
                    noteStatus = 2
                    context?.let {
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(it, R.color.black86)))
                    }
                }
            }
        })

        rootView.findViewById<ImageView>(R.id.img_light).setOnClickListener {
            lightMode = !lightMode
            setModeTheme()
        }

        imgAlignLeft.setOnClickListener {
            // Alignment codes are 1 left, 2 centre and 3 right. The guard stops a repeat tap from
            // marking the note unsaved.
            if(align != 1) {
                align = 1
                tvNote.gravity = Gravity.START or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(imgAlignLeft, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                    ImageViewCompat.setImageTintList(imgAlignRight, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    ImageViewCompat.setImageTintList(imgAlignCenter, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    if(noteStatus == 3) {
                        noteStatus = 2
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(it, R.color.black86)))
                    }
                }
            }
        }

        imgAlignCenter.setOnClickListener {
            if(align != 2) {
                align = 2
                tvNote.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(imgAlignLeft, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    ImageViewCompat.setImageTintList(imgAlignRight, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    ImageViewCompat.setImageTintList(imgAlignCenter, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                    if(noteStatus == 3) {
                        noteStatus = 2
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(it, R.color.black86)))
                    }
                }
            }
        }

        imgAlignRight.setOnClickListener {
            if(align != 3) {
                align = 3
                tvNote.gravity = Gravity.END or Gravity.TOP
                context?.let {
                    ImageViewCompat.setImageTintList(imgAlignLeft, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    ImageViewCompat.setImageTintList(imgAlignRight, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                    ImageViewCompat.setImageTintList(imgAlignCenter, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                    if(noteStatus == 3) {
                        noteStatus = 2
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(it, R.color.black86)))
                    }
                }
            }
        }

        rootView.findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            context?.let { context ->
                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_NORMAL", false).apply()
                if (x.isRunning) {
                    x.stop()
                }
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_normal)
                // Sized from screen width: 90% wide and 1.4 times the width tall. For example,
                // 1080 px gives 972 × 1512.
                dialog.window?.setLayout((widthScreen * 0.9).toInt(), (widthScreen * 1.4).toInt())

                dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                dialog.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        viewOutSideBottomSheet.setOnClickListener {
            // A tap outside the sheet hides it only when it is fully expanded. Other states are
            // left alone.
            if(bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }
    companion object {
        /**
         * Shared by all instances. It must be assigned before back is tapped with unsaved changes,
         * or the lateinit access throws.
         */
        lateinit var dialogExit: Dialog

        // 3 means there are no unsaved changes; any edit sets it to 2
        var noteStatus = 1
    }
}
