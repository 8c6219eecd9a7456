/*
 * Runs the editor screen for one plain-text note. It decides from the arguments whether to start a
 * blank pinned note, rebuild a note from passed-in JSON, or load a stored row by id, and copies
 * the note's style into fields that updateView draws. Edits from toolbar taps and the event*
 * overrides change those fields and move the shared noteStatus from 3 to 2, which turns the save
 * icon grey. saveNote turns the fields into a JSON string and inserts a row (status 1) or updates
 * one (status 2), refreshing home-screen widgets when the note is pinned. One-time tutorial popups
 * and Lottie hints depend on boolean flags in the KEY_SFR preferences, and config must run before
 * action because action wires listeners onto the views, database and preferences that config
 * creates.
 */
package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.fragment.app.setFragmentResultListener

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Common.Companion.dpToPx
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.normal.CustomUiBTSNormalFragment
import com.solladex.notebook.widget.NoteAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar
import org.json.JSONObject

/**
 * Edits one note: a new pinned note, a note built from arguments, or a stored note loaded by id.
 * Also receives exit clicks through Exiting.ClickExitListener.
 * It tracks text style, alignment and colours in fields so they can be saved or pinned to a
 * home-screen widget.
 */
class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    /**
     * Box that holds the note. updateView sizes it to the full width and 90% of the height of
     * layoutNote. The bottom-sheet callback and eventSizeBottomObject replace its layout params.
     */
    private lateinit var layoutContainer: RelativeLayout
    private lateinit var layoutNote: RelativeLayout
    private lateinit var imgBg: ImageView
    private lateinit var viewContrast: View
    /**
     * The editable note body. Its text is copied into noteContent only by the Done button and by
     * saveNote, so noteContent can lag behind what is on screen.
     */
    internal lateinit var tvNote: EditText
    /**
     * Done button. onKeyboardVisibilityChanged shows it while the soft keyboard is up and makes it
     * INVISIBLE again when the keyboard closes.
     */
    private lateinit var tvDone: TextView
    /**
     * Toolbar row holding the pin, colour, size, save, bold, italic and alignment controls. It is
     * hidden while the keyboard is visible. eventSizeBottomObject reads its height to work out the
     * container margin.
     */
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var imgPinNote: ImageView
    private lateinit var imgColor: ImageView
    private lateinit var tvSize: TextView
    internal lateinit var imgSave: ImageView
    internal lateinit var imgBold: ImageView
    internal lateinit var imgItalic: ImageView
    private lateinit var imgAlignLeft: ImageView
    private lateinit var imgAlignCenter: ImageView
    private lateinit var imgAlignRight: ImageView
    /**
     * Lottie overlays that pulse over a toolbar icon as a hint. configPopupManual and
     * configHandleAnimationManual each resize one of them to the measured size of the icon it
     * covers.
     */
    private lateinit var lottieAnimationPin: LottieAnimationView
    private lateinit var lottieAnimationSave: LottieAnimationView
    private lateinit var lottieAnimationColor: LottieAnimationView
    private lateinit var lottieAnimationTextSize: LottieAnimationView
    private lateinit var lottieAnimationBold: LottieAnimationView
    internal lateinit var lottieAnimationItalic: LottieAnimationView
    /**
     * Full-screen catcher behind the bottom sheet. It is visible only while the sheet is expanded,
     * and a tap on it hides the sheet.
     */
    private lateinit var viewOutSideBottomSheet: View
    /**
     * Set in configBts, which config calls last. Any access before config has finished throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var layoutBottomSheet: RelativeLayout
    /**
     * The password dialog views below are looked up again from a new Dialog each time
     * configDialogPass runs, so they only point at the most recently opened dialog.
     */
    private lateinit var imgEyeNewPass : ImageView
    private lateinit var edtNewPass : EditText
    private lateinit var imgEyeConfirmPass : ImageView
    private lateinit var edtConfirmPass : EditText
    private lateinit var tvCancelPassword : TextView
    private lateinit var tvOkPassword : TextView
    private lateinit var edtNameNote : EditText
    private lateinit var tvDetailNewPass : TextView
    private lateinit var tvDetailConfirmPass : TextView
    private lateinit var tvDetailNameNote : TextView
    /**
     * Room-style database handle from UserDatabase.getDatabase. Every DAO call in this class runs
     * on the thread that makes the call, which is usually the main thread.
     */
    private lateinit var database: UserDatabase
    /**
     * Assigned in config only when a context exists. Listeners, the manual popups and the hint
     * scheduling all read it, so they all depend on config having run with the fragment attached.
     */
    internal lateinit var sharedPreferences: SharedPreferences

    /**
     * Frame animation for the manual icon. Frames are added in updateView only while
     * KEY_SFR_FIRST_NORMAL is still true, so after the first opening it stays empty and unused.
     */
    private val manualAnimation = AnimationDrawable()
    /**
     * Plain text of the note. It goes to the widget pin request and into the JSON built by
     * saveNote, and updateView puts it into tvNote.
     */
    private var noteContent: String = ""
    /**
     * Defaults for a new blank note, kept when neither the arguments nor a stored row supply
     * values. The colours are #AARRGGBB strings that Color.parseColor must accept.
     */
    private var backgroundColorString = "#FFFEFF9C"
    private var textColorString = "#FF000000"
    /**
     * Path relative to the asset folder background_notelist. It is only used when typeBackground
     * is 2.
     */
    private var linkBackground = "basic/cute/cute_free_6.webp"
    /**
     * Colour of the overlay drawn by viewContrast on top of the background. eventContrastObject
     * rebuilds it from a slider value. Notes loaded without a contrastColor key fall back to
     * #00000000 rather than this initial value.
     */
    private var hexColorContrast = "#00FFFFFF"
    /**
     * One of Common.ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT. It maps to the gravity of tvNote and
     * to which alignment icon is tinted with the primary colour.
     */
    private var align = Common.ALIGN_LEFT
    /**
     * True when the note is shown on a home-screen widget. It decides the pin flag written by
     * saveNote, whether widgets are refreshed after a save, and whether tapping pin requests a new
     * widget.
     */
    private var pinned = false
    /**
     * An empty string means the note has no password. configDialogPass sets it to the matching
     * entry, or clears it when both fields are empty.
     */
    private var password = ""

    // 2 means the background is loaded from the bundled asset images
    private var typeBackground = 1
    /**
     * Rebuilt on every lock tap by configDialogPass for VIP users.
     */
    private lateinit var dialogSetPass: Dialog
    /**
     * Track whether each password field is unmasked. They persist across openings of the dialog
     * because they live on the fragment, not on the dialog.
     */
    private var showNewPass = false
    private var showConfirmPass = false
    /**
     * Name stored with the note. It can be edited only in the password dialog, and only when the
     * two password fields match.
     */
    private var reminiscentName = ""
    /**
     * Creation time as whole seconds since the Unix epoch, cast to Int. The pin action and
     * saveNote overwrite it with the current time, and loadDataView and eventPin restore it.
     */
    private var timeCreate: Int = 0
    /**
     * Copy of KEY_INTENT_ACTION_START_FRAGMENT. It picks the loading path in config and the insert
     * path in saveNote.
     */
    private var actionStart: Int = 0
    /**
     * Set to true after the bottom sheet hides or resizes the container. The next non-empty layout
     * pass of layoutNote then calls refreshLayout once, and refreshLayout clears it again.
     */
    private var refreshLayout: Boolean = false
    /**
     * Widget size handed to the pin request and stored in each inserted row. Only getDataArguments
     * replaces the defaults of 72 and 108.
     */
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108
    /**
     * Current editor theme, flipped by the light-bulb button. The refresh fragment-result listener
     * re-applies it.
     */
    private var lightMode = true
    /**
     * Key of the tip chosen by configPopupManual. Each call empties it first, so with every flag
     * already true the when reaches else and shows nothing.
     */
    private var manualAction = ""
    /**
     * Handler() binds to the looper of the thread that constructs the fragment.
     * Any pending callbacks on handlerPin are all cleared the first time the user taps pin by
     * hand.
     */
    private val handlerPin = Handler()
    /**
     * Posts the delayed save hint. The first manual tap on save clears its pending callbacks.
     */
    private val handlerSave = Handler()

    /**
     * Holds whichever tutorial popup was shown last. Each tip replaces it, and the click listeners
     * inside the popup dismiss through this field.
     */
    lateinit var popupWindow: PopupWindow

    /**
     * Size the container returns to when the bottom sheet hides. It starts at 500 and is replaced
     * by the measured size once updateView sees layoutNote laid out.
     */
    private var heightNote = 500
    private var widthNote = 500
    /**
     * Note text size in sp. It is shown on tvSize with an "sp" suffix and stored under sizeText.
     */
    private var textSize = 12
    /**
     * Real screen width in pixels, or 0 if no activity was available in initView. Dialogs and
     * popups are sized as fractions of it, for example 0.9 × 1080 = 972 px.
     */
    internal var widthScreen = 0
    /**
     * Style flags holding either 0 or Common.BOLD / Common.ITALIC. Together they choose one of
     * four Roboto fonts.
     */
    internal var bold = 0
    internal var italic = 0

    /**
     * Zero means no stored note yet. New ids are taken from the creation time in seconds, and
     * eventPin can replace the id.
     */
    private var idNote = 0
    /**
     * Row loaded by id in config. It stays null when no id was given or the lookup found nothing.
     */
    private var myNote: UserNoteEntity? = null

    /**
     * noteStatus holds 1 for a note that has never been inserted, which makes saveNote insert, and
     * 2 for an edited stored note, which makes saveNote update. Both it and dialogExit live in the
     * companion, so every instance shares them, and config resets noteStatus to 1 on each
     * creation.
     */
    companion object {
        private const val TAG = "normalFragment"
        /**
         * Delay in milliseconds before the pin or save hint animation starts, which is one minute.
         */
        private const val DEFAULT_TIME = 60000L
        /**
         * Built in configDialogExit. Every new fragment replaces it, and the back button shows it
         * when there are unsaved changes.
         */
        lateinit var dialogExit: Dialog
        // 3 means there are no unsaved changes; any edit sets it to 2
        var noteStatus = 1
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Inflates the layout, then registers an ad listener and the theme refresh listener. config
     * comes before action, so views, database, preferences and bottomSheetBehavior all exist
     * before any listener can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_normal_note_content, container, false)
        AdManager.getInstanceAd().setInput(context, OnCreateViewAdListener())

        // Re-apply the current theme when a refresh is requested
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            if (lightMode) {
                Common.setLightTheme(activity, context)
            } else {
                Common.setDarkTheme(activity, context)
            }
        }
        // Loads data and draws it first. action is called second, so the TextWatcher it adds does
        // not react to the setText inside updateView.
        config()
        action()
        return rootView
    }

    /**
     * Resolves which note to edit, applies it to the views, then builds the exit dialog, the
     * tutorial popup, the delayed hints and the bottom sheet. Both the preferences and initView
     * must come before the data loading, because the later steps read sharedPreferences and
     * database.
     */
    private fun config() {
        (activity as MainActivity).setupDrawer(this)
        context?.let {
            // If the context is null this block is skipped and sharedPreferences stays
            // uninitialised. The first read of it later in config would then throw.
            sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE)
        }
        // Must run before the data branch below, because initView assigns database and getNoteByID
        // needs it.
        initView()
        // Resets the shared companion status, which could still hold a value left by another
        // instance.
        noteStatus = 1

        // getInt returns 0 for any missing key. With no arguments, idNote stays 0 and actionStart
        // stays 0, so the code falls through to the default blank note.
        arguments?.let {
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
            Log.d("testArgument", idNote.toString())
        }

        // An empty widget start yields a blank note that is already treated as pinned. A start
        // with an available note reads everything from the arguments. Otherwise a non-zero id
        // triggers a database load, and with no id the field defaults stay as they are.
        if (actionStart == Common.START_FRAGMENT_BY_WIDGET_EMPTY) {
            pinned = true
            noteStatus = 1
        } else if (actionStart == Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE) {
            getDataArguments()
        } else if (idNote != 0) {
            // Synchronous lookup. If no row matches, myNote stays null, loadDataView is skipped,
            // and the note keeps its defaults with status 1, so a later save inserts a new row
            // under a new time-based id.
            myNote = database.userDao().getNoteByID(idNote)
            myNote?.let {
                loadDataView()
            }
        }

        // Drawn after whichever loading branch ran, so it shows the loaded fields or the defaults.
        updateView()
        configDialogExit()
        configPopupManual()
        configHandleAnimationManual()
        // Runs last. Before this point bottomSheetBehavior is unset, but no listener can read it
        // yet because action is only called after config returns.
        configBts()
    }

    private fun initView() {
        // The !! throws NullPointerException when the fragment has no context. In that case
        // nothing else in initView runs.
        database = context?.let { UserDatabase.getDatabase(it) }!!
        layoutContainer = rootView.findViewById(R.id.layout_container)
        layoutNote = rootView.findViewById(R.id.layout_note)
        imgBg = rootView.findViewById(R.id.img_bg)
        viewContrast = rootView.findViewById(R.id.view_contrast)
        tvNote = rootView.findViewById(R.id.tv_content_note)
        tvDone = rootView.findViewById(R.id.txt_done)

        layoutAction = rootView.findViewById(R.id.layout_setting_note)
        imgPinNote = rootView.findViewById(R.id.img_pin)
        imgColor = rootView.findViewById(R.id.img_color)
        tvSize = rootView.findViewById(R.id.txt_size)
        imgSave = rootView.findViewById(R.id.img_save)
        imgBold = rootView.findViewById(R.id.img_bold)
        imgItalic = rootView.findViewById(R.id.img_italic)
        imgAlignLeft = rootView.findViewById(R.id.img_align_left)
        imgAlignCenter = rootView.findViewById(R.id.img_align_center)
        imgAlignRight = rootView.findViewById(R.id.img_align_right)

        lottieAnimationPin = rootView.findViewById(R.id.ltv_animation_pin)
        lottieAnimationSave = rootView.findViewById(R.id.ltv_animation_save)
        lottieAnimationColor = rootView.findViewById(R.id.ltv_animation_color)
        lottieAnimationTextSize = rootView.findViewById(R.id.ltv_animation_size)
        lottieAnimationBold = rootView.findViewById(R.id.ltv_animation_bold)
        lottieAnimationItalic = rootView.findViewById(R.id.ltv_animation_italic)

        viewOutSideBottomSheet = rootView.findViewById(R.id.view_outside_bottom_sheet)
        // Starts hidden. The bottom-sheet callback shows it on STATE_EXPANDED and hides it on
        // STATE_HIDDEN.
        viewOutSideBottomSheet.visibility = View.GONE

        layoutBottomSheet = rootView.findViewById(R.id.layout_bottom_sheet)

        // On API 30 and above the real size comes from the activity's display. Older versions use
        // the window manager's default display. A new DisplayMetrics has zero fields, so a missing
        // activity leaves widthScreen at 0.
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = activity?.display
            display?.getRealMetrics(metrics)
        } else {
            val display = activity?.windowManager?.defaultDisplay
            display?.getMetrics(metrics)
        }
        widthScreen = metrics.widthPixels
    }

    // Applies the note's stored content and style settings to the views.
    private fun updateView() {

        // Because action has not yet added the TextWatcher, this setText does not move noteStatus
        // to 2.
        tvNote.setText(noteContent)
        tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        // Color.parseColor throws IllegalArgumentException for a string that is not a valid
        // #RRGGBB or #AARRGGBB colour, so bad stored JSON breaks the whole view setup.
        tvNote.setTextColor(Color.parseColor(textColorString))
        viewContrast.setBackgroundColor(Color.parseColor(hexColorContrast))

        // For asset backgrounds Glide loads the file from the APK assets. For every other type a
        // plain rectangle filled with backgroundColorString is used.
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

        // For example, textSize 12 shows as "12sp".
        tvSize.text = "$textSize" + "sp"

        // Picks the typeface from the two flags and tints the bold and italic icons on the way.
        // Bold with italic gives roboto_bold_italic, bold alone gives roboto_bold, italic alone
        // gives roboto_italic, and neither gives roboto_regular.
        val font: Typeface = if (bold == Common.BOLD) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgBold,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
            if (italic == Common.ITALIC) {
                context?.let {
                    ImageViewCompat.setImageTintList(
                        imgItalic,
                        ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                    )
                }
                // Resources.getFont requires API level 26. The !! throws if the context is gone.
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
            if (italic == Common.ITALIC) {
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

        // The save icon uses the primary colour only when there are no unsaved changes. Statuses 1
        // and 2 both show the grey black86 tint.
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

        // Pin icon tint follows pinned, which the widget check in the loading methods may already
        // have cleared.
        if (pinned) {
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

        // The typeface is applied only after all tints are set. font was chosen above.
        tvNote.typeface = font

        // If layoutNote already has a valid size, the container is sized now. Otherwise a one-time
        // layout listener waits for the first measurement. Both paths store the size in heightNote
        // and widthNote for the bottom-sheet callback to restore.
        if (ViewCompat.isLaidOut(layoutNote) && !layoutNote.isLayoutRequested) {
            val initialHeight = layoutNote.height
            val initialWidth = layoutNote.width

            // For example, a layoutNote 1000 px tall and 720 px wide gives a container 900 × 720
            // px, centred in its parent.
            heightNote = (initialHeight * 0.9).toInt()
            widthNote = initialWidth

            val layoutParams = RelativeLayout.LayoutParams(
                widthNote,
                heightNote
            )
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            layoutContainer.layoutParams = layoutParams
        } else {
            layoutNote.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                    // Removes itself on the first call, so the container is sized only once from
                    // this path.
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

        // Stays attached for the life of the view. It fires on every layout, but only acts while
        // refreshLayout is true and layoutNote has a non-zero size, and refreshLayout clears the
        // flag.
        layoutNote.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (view.width > 0 && view.height > 0 && refreshLayout) {
                refreshLayout()
            }
        }

        // Sets the gravity and highlights the chosen alignment icon. A value other than the three
        // constants leaves the gravity and tints from the layout untouched.
        when (align) {
            Common.ALIGN_LEFT -> {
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
            Common.ALIGN_CENTER -> {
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
            Common.ALIGN_RIGHT -> {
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

        // On the first opening, KEY_SFR_FIRST_NORMAL is still true (true is the default), and the
        // manual icon pulses. The frames hold 500, 100, 100, 100 and 500 ms, so one cycle lasts
        // 1300 ms, and because isOneShot is false it repeats until the manual icon is tapped.
        context?.let {
            if (sharedPreferences.getBoolean("KEY_SFR_FIRST_NORMAL", true)) {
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

                manualAnimation.isOneShot = false

                // start the looping animation
                manualAnimation.start()

                // show the animation on the manual icon
                rootView.findViewById<ImageView>(R.id.img_manual).setImageDrawable(manualAnimation)
            } else {
                // After the manual has been opened once, the icon is static.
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

    /**
     * Used when the caller passes a complete note. Status 1 means the first save inserts rather
     * than updates. pinned starts as true and is only cleared if no widget id matches.
     */
    private fun getDataArguments() {
        pinned = true

        /**
         * Set status normal note for view
         */
        noteStatus = 1

        // KEY_BUNDLE_ID falls back to the current time in seconds when absent. getString with a
        // default returns that default when the key is missing or holds null, so the !! calls on
        // password and name cannot throw.
        arguments?.let {

            /**
             * id's note
             */
            idNote =
                it.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())

            // Size of the widget the note came from. The pin request and the inserted row receive
            // it.
            widthNoteAppWidget = it.getInt("KEY_ARGUMENTS_MAX_WIDTH", 72)

            heightNoteAppWidget = it.getInt("KEY_ARGUMENTS_MAX_HEIGHT", 108)
            /** Password note */
            password = it.getString("KEY_ARGUMENTS_PASSWORD", "")!!

            reminiscentName = it.getString("KEY_ARGUMENT_NAME", "")!!

            // Skipped when the key is absent, leaving the defaults. The older keys use
            // getString/getInt and throw JSONException if missing, while align, typeBackground,
            // linkBackground and contrastColor use opt* with fallbacks so JSON without them still
            // loads.
            it.getString("KEY_ARGUMENTS_CONTENT_JSON")?.let { contentString ->

                val jsonObject = JSONObject(contentString)

                backgroundColorString = jsonObject.getString("backgroundColor")
                textColorString = jsonObject.getString("textColor")
                textSize = jsonObject.getInt("sizeText")
                noteContent = jsonObject.getString("content")
                bold = jsonObject.getInt("bold")
                italic = jsonObject.getInt("italic")
                align = jsonObject.optInt("align",Common.ALIGN_LEFT)

                typeBackground = jsonObject.optInt("typeBackground",1)

                linkBackground = jsonObject.optString("linkBackground","basic/cute/cute_free_6.webp")

                hexColorContrast = jsonObject.optString("contrastColor","#00000000")
                Log.d("TestJson", jsonObject.optString("tesst","ok"))
            }

            // Unpin the note when no app widget shows it
            context?.let { context ->
                val widgetsIds: IntArray = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))

                // Looks for the note id among this provider's app widget ids. For example, with
                // ids [5, 9] and idNote 9 the loop breaks at index 1 and the note stays pinned.
                // With idNote 7 no match is found, the last index is reached, and the note is
                // unpinned both here and in the database. An empty id list always unpins.
                if (widgetsIds.isNotEmpty()) {
                    for ((index, value) in widgetsIds.withIndex()) {
                        if (idNote == value) break
                        if (idNote != value && index == widgetsIds.size - 1) {
                            pinned = false
                            // Writes pin = 0 at once, even if the user later leaves without
                            // saving.
                            database.userDao().updatePinNoteById(idNote, 0)
                        }
                    }
                } else {
                    pinned = false
                    database.userDao().updatePinNoteById(idNote, 0)
                }
            }
        }
    }

    /**
     * Loads the stored row into the fields. It is called only inside myNote?.let, so the !! below
     * cannot fail. Status 3 marks the note as already saved, so the save icon starts in the
     * primary colour.
     */
    private fun loadDataView() {
        pinned = myNote!!.pin == 1
        /**
         * Set status detail note for view
         */
        noteStatus = 3

        timeCreate = myNote!!.timeSecondCreate
        password = myNote!!.password
        reminiscentName = myNote!!.name
        // Parses the same JSON layout that getDataArguments reads. Missing older keys throw
        // JSONException, and newer keys use opt* fallbacks.
        val jsonObject = JSONObject(myNote!!.contentJson)
        backgroundColorString = jsonObject.getString("backgroundColor")
        textColorString = jsonObject.getString("textColor")
        textSize = jsonObject.getInt("sizeText")
        noteContent = jsonObject.getString("content")
        bold = jsonObject.getInt("bold")
        italic = jsonObject.getInt("italic")
        align = jsonObject.optInt("align",Common.ALIGN_LEFT)

        typeBackground = jsonObject.optInt("typeBackground",1)

        linkBackground = jsonObject.optString("linkBackground","basic/cute/cute_free_6.webp")

        hexColorContrast = jsonObject.optString("contrastColor","#00000000")

        Log.d("TestJson", jsonObject.optString("tesst","ok"))

        // Unpin the note when no app widget shows it
        context?.let { context ->
            val widgetsIds: IntArray = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))

            // Same widget check as in getDataArguments. A stored note counts as pinned only while
            // its id is among the current widget ids, and otherwise the database pin flag is
            // cleared.
            if (widgetsIds.isNotEmpty()) {
                for ((index, value) in widgetsIds.withIndex()) {
                    if (idNote == value) break
                    if (idNote != value && index == widgetsIds.size - 1) {
                        pinned = false
                        database.userDao().updatePinNoteById(idNote, 0)
                    }
                }
            } else {
                pinned = false
                database.userDao().updatePinNoteById(idNote, 0)
            }
        }
    }

    /**
     * Wires every toolbar and header control. Most edit handlers move a saved note (status 3) to 2
     * and grey the save icon, so the back button knows to ask before leaving.
     */
    private fun action() {
        tvNote.setOnClickListener {
            activity?.let { activity -> Common.showKeyboard(activity, tvNote) }
        }
        // Commits the typed text to noteContent, which the pin request reads, and closes the
        // keyboard. It does not change noteStatus, because the TextWatcher already did that.
        tvDone.setOnClickListener {
            noteContent = tvNote.text.toString()
            Common.hideSoftKeyboard(tvNote, context)
        }

        // The first manual pin tap records KEY_SFR_PIN_MANUAL, drops the pending delayed hint and
        // stops a running hint animation, so the hint never shows again.
        imgPinNote.setOnClickListener {
            if(!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()
                handlerPin.removeCallbacksAndMessages(null)
                if(lottieAnimationPin.isAnimating) {
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }

            // A note that is already pinned does nothing more. Otherwise the app asks the launcher
            // to pin a new widget for this note.
            if (!pinned) context?.let { context ->
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val myProvider = ComponentName(context, NoteAppWidgetProvider::class.java)
                // A snapshot of the current style, serialised by Common. It uses noteContent, not
                // tvNote, so text typed since the last Done or save is not included.
                val content = Common.objectNoteNormalToString(NoteNormalContent(noteContent, backgroundColorString, textSize, textColorString, bold, italic, align, typeBackground, linkBackground, hexColorContrast))

                // requestPinAppWidget is only attempted when the launcher reports support.
                // Otherwise, and also when the request returns false, a tutorial dialog explains
                // how to add the widget by hand.
                if (appWidgetManager.isRequestPinAppWidgetSupported) {

                    // The creation time is reset at pin time. The same value goes to the callback
                    // intent and to the cached pin data.
                    timeCreate = (Calendar.getInstance().timeInMillis/1000).toInt()

                    // The callback intent and Utils.cachePinWidget carry the same id, content,
                    // widget type, status, time, size, password and name.
                    val pinnedWidgetCallbackIntent = WidgetPinnedReceiver.getPendingIntent(context, idNote, content, Common.NORMAL_WIDGET_TYPE, noteStatus, timeCreate, widthNoteAppWidget, heightNoteAppWidget, password, reminiscentName)
                    Utils.cachePinWidget = Utils.CachePinWidget(idNote, content, Common.NORMAL_WIDGET_TYPE, noteStatus, timeCreate, widthNoteAppWidget, heightNoteAppWidget, password, reminiscentName)

                    val success = appWidgetManager.requestPinAppWidget(myProvider, Bundle(), pinnedWidgetCallbackIntent)
                    if (!success) Common.dialogTutorialPin(context, widthScreen)
                } else {
                    Common.dialogTutorialPin(context, widthScreen)
                }
            }
        }

        // Opens the text-size sheet inside fragment_container_bts, passing the current size and
        // the screen width. The choice comes back through eventTextSizeObject.
        tvSize.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_TEXT_SIZE", textSize)
            bundle.putInt("KEY_ARGUMENT_WIDTH_SCREEN", widthScreen)
            val textSizeBTSFragment: TextSizeBTSFragment = TextSizeBTSFragment()
            textSizeBTSFragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, textSizeBTSFragment).commit()
        }

        // The first manual save tap cancels the pending save hint and hides it, the same way the
        // pin tap does, and then the note is saved.
        imgSave.setOnClickListener {
            if(!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()
                handlerSave.removeCallbacksAndMessages(null)
                if(lottieAnimationSave.isAnimating) {
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }
            saveNote()
        }

        // Toggles bold. The first tap also sets the bold tutorial flag, so configPopupManual skips
        // that tip from then on.
        imgBold.setOnClickListener {

            if(!sharedPreferences.getBoolean("KEY_SFR_BOLD_MANUAL_4", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_BOLD_MANUAL_4", true).apply()
            }

            // Only a saved note moves to status 2. A new note stays at 1, so saveNote still
            // inserts it.
            if(noteStatus == 3) {
                noteStatus = 2
                context?.let {
                    ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            }
            if (bold == Common.BOLD) {
                // Keeps the italic state when dropping bold. For example, with bold and italic
                // both on, a tap gives roboto_italic and bold becomes 0.
                val typeface = if(italic == Common.ITALIC) context?.resources?.getFont(R.font.roboto_italic)!! else context?.resources?.getFont(R.font.roboto_regular)!!
                tvNote.typeface = typeface
                bold = 0
                context?.let {
                    ImageViewCompat.setImageTintList(imgBold, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            } else {
                val typeface = if(italic == Common.ITALIC) context?.resources?.getFont(R.font.roboto_bold_italic)!! else context?.resources?.getFont(R.font.roboto_bold)!!
                tvNote.typeface = typeface
                bold = Common.BOLD
                context?.let {
                    ImageViewCompat.setImageTintList(imgBold, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                }
            }
        }
        // Mirror of the bold handler. It keeps bold while toggling italic and sets the italic
        // tutorial flag on first use.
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
            if (italic == Common.ITALIC) {
                val typeface = if(bold == Common.BOLD) context?.resources?.getFont(R.font.roboto_bold)!! else context?.resources?.getFont(R.font.roboto_regular)!!
                tvNote.typeface = typeface
                italic = 0
                context?.let {
                    ImageViewCompat.setImageTintList(imgItalic, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.black86)))
                }
            } else {
                val typeface = if(bold == Common.BOLD) context?.resources?.getFont(R.font.roboto_bold_italic)!! else context?.resources?.getFont(R.font.roboto_italic)!!
                tvNote.typeface = typeface
                italic = Common.ITALIC
                context?.let {
                    ImageViewCompat.setImageTintList(imgItalic, ColorStateList.valueOf(
                        ContextCompat.getColor(it, R.color.colorPrimary)))
                }
            }
        }
        // With unsaved changes it opens the exit dialog. Otherwise it shows an ad, or the rating
        // dialog if showAd returns false, and replaces the screen with NotesFragment in either
        // case.
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(tvNote, context)
            if (noteStatus != 3) dialogExit.show() else {
                activity?.let {
                    if (!AdManager.getInstanceAd().showAd(it)) context?.let { context ->
                        Exiting.dialogRating(context, (widthScreen * 0.9).toInt(), this, this)
                    }
                    it.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container, NotesFragment::class.java, null, null)
                        .commit()
                }
            }
        }

        rootView.findViewById<ImageView>(R.id.img_lock).setOnClickListener {
            // The password dialog opens at once for VIP users. Others see the VIP dialog, whose
            // OK opens the VIP screen.
            if(MainActivity.isVip)  configDialogPass() else {
                context?.let { Common.dialogGoToVIP(it, widthScreen, 1) {
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.add(R.id.fragment_container, VIPFragment())
                        ?.addToBackStack(null)
                        ?.commit()
                } }
            }
        }
        // Marks the colour tip as seen and opens the custom UI sheet. Colour, contrast and
        // background choices come back through the event* overrides.
        imgColor.setOnClickListener {
            if(!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            }
            childFragmentManager.beginTransaction().replace(R.id.fragment_container_bts, CustomUiBTSNormalFragment()).commit()
        }

        // Any edit to the text after action runs, including paste and delete, moves a saved note
        // to status 2 and greys the save icon.
        tvNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if(noteStatus == 3) {
                    noteStatus = 2
                    context?.let {
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                            ContextCompat.getColor(it, R.color.black86)))
                    }
                }
            }
        })

        // Flips lightMode and repaints the header and status bar through setModeTheme.
        rootView.findViewById<ImageView>(R.id.img_light).setOnClickListener {
            lightMode = !lightMode
            setModeTheme()
        }

        // Choosing the alignment that is already active does nothing, so it does not mark the note
        // unsaved.
        imgAlignLeft.setOnClickListener {
            if(align != Common.ALIGN_LEFT) {
                align = Common.ALIGN_LEFT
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
            if(align != Common.ALIGN_CENTER) {
                align = Common.ALIGN_CENTER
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
            if(align != Common.ALIGN_RIGHT) {
                align = Common.ALIGN_RIGHT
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

        // Turns off the first-run pulse for good and stops it if it is running, then opens the
        // manual dialog at 0.9 × and 1.4 × the screen width. For example, 1080 px gives 972 × 1512
        // px.
        rootView.findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            context?.let { context ->
                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_NORMAL", false).apply()
                if (manualAnimation.isRunning) {
                    manualAnimation.stop()
                }
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_normal)
                dialog.window?.setLayout((widthScreen * 0.9).toInt(), (widthScreen * 1.4).toInt())

                dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                dialog.findViewById<TextView>(R.id.txt_cancel).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        // Only acts while the sheet is fully expanded, and then hides it. The hide triggers the
        // STATE_HIDDEN branch in configBts.
        viewOutSideBottomSheet.setOnClickListener {
            if(bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    // function config
    private fun configDialogExit() {
        // requireContext throws IllegalStateException if the fragment is not attached. Every
        // dialog replaces the shared companion instance.
        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        dialogExit.window?.setLayout((widthScreen * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Discards the changes. The result of showAd is ignored and the screen goes back to
        // NotesFragment straight away.
        dialogExit.findViewById<TextView>(R.id.txt_exit).setOnClickListener {
            activity?.let { activity ->
                AdManager.getInstanceAd().showAd(activity)
                activity.supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
            dialogExit.dismiss()
        }
        // Shows the rating dialog, saves, shows an ad and then navigates. saveNote runs before the
        // replace, so the fields are still valid when it reads them.
        dialogExit.findViewById<TextView>(R.id.txt_save).setOnClickListener {
            context?.let {
                Exiting.dialogRating(it, (widthScreen * 0.9).toInt(), this, this)
            }
            saveNote()
            activity?.let { activity ->
                AdManager.getInstanceAd().showAd(activity)
                activity.supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
            dialogExit.dismiss()
        }
    }

    /**
     * Does nothing when the note is already saved (status 3). Otherwise it serialises the current
     * fields and inserts (status 1) or updates (status 2), then marks the note saved.
     */
    private fun saveNote() {
        if (noteStatus != 3) {
            // Reads the live text so that unsaved typing is included even without tapping Done.
            noteContent = tvNote.text.toString()
            val contentJsonObject =
                Common.objectNoteNormalToString(
                    NoteNormalContent(
                        noteContent,
                        backgroundColorString,
                        textSize,
                        textColorString,
                        bold,
                        italic,
                        align,
                        typeBackground,
                        linkBackground,
                        hexColorContrast
                    )
                )
            // A first save stamps the creation time in seconds. The same value is used as both the
            // creation and edit time of the row.
            if (noteStatus == 1) {
                timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                // Notes that started from a widget keep their passed id and current pin flag, and
                // widgets are refreshed so they show the new content. An id of 0 (an empty widget
                // start without an id) takes the time stamp instead.
                if (actionStart == Common.START_FRAGMENT_BY_WIDGET_EMPTY || actionStart == Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE) {
                    if (idNote == 0) {
                        idNote = timeCreate
                    }
                    database.userDao()
                        .insertNote(
                            UserNoteEntity(
                                idNote,
                                contentJsonObject,
                                Common.NORMAL_WIDGET_TYPE,
                                if (pinned) 1 else 0,
                                timeCreate,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password,
                                reminiscentName
                            )
                        )
                    context?.let {
                        NoteAppWidgetProvider.updateWidgets(it)
                    }
                } else {
                    // A note started inside the app always gets the time stamp as its id and is
                    // stored unpinned.
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            contentJsonObject,
                            Common.NORMAL_WIDGET_TYPE,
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
                Toast.makeText(context, context?.resources?.getText(R.string.saved), Toast.LENGTH_LONG).show()
            } else {
                // Updates the row in place with the edit time. Widgets are refreshed only for
                // pinned notes.
                if (noteStatus == 2) {
                    val timeEdit = (Calendar.getInstance().timeInMillis / 1000).toInt()
                    if (pinned) {
                        database.userDao()
                            .updateNoteById(idNote, contentJsonObject, 1, timeEdit, reminiscentName, password)
                        context?.let {
                            NoteAppWidgetProvider.updateWidgets(it)
                        }
                    } else {
                        database.userDao()
                            .updateNoteById(idNote, contentJsonObject, 0, timeEdit, reminiscentName, password)
                    }
                    Toast.makeText(
                        context,
                        context?.resources?.getText(R.string.saved_change),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Both branches end here. The save icon turns to the primary colour and status 3
            // blocks another write until the next edit.
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
            noteStatus = 3
        }
    }

    /**
     * Links the behaviour to layoutBottomSheet and starts it hidden. Hideable must be true for
     * STATE_HIDDEN to be allowed, and skipCollapsed makes a drag go straight from expanded to
     * hidden.
     */
    private fun configBts() {
        bottomSheetBehavior = BottomSheetBehavior.from<RelativeLayout>(layoutBottomSheet)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Callbacks can arrive after the fragment is detached, and the branches below
                // touch views that must not change then.
                if (context == null) {
                    return
                }
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Log.d("addBottomSheetCallback", "STATE_HIDDEN")
                        // Restores the container to its stored centred size after
                        // eventSizeBottomObject shrank it, and sets refreshLayout so the next
                        // layout pass reloads an asset background.
                        refreshLayout = true
                        layoutContainer.layoutParams = RelativeLayout.LayoutParams(widthNote, heightNote)
                            .apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
                        viewOutSideBottomSheet.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        viewOutSideBottomSheet.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Swaps the bulb icon and applies black86 or white to the back, bulb and manual icons and the
     * title, and sets the screen background. The system-side theme is left to Common.
     */
    private fun setModeTheme() {
        if (lightMode) {
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb_outline)
            context?.let {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_back),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_light),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_manual),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(it, R.color.black86))
                rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.backgroundMain
                    )
                )
                Common.setLightTheme(activity, it)
            }
        } else {
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb)
            context?.let {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_back),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_light),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById<ImageView>(R.id.img_manual),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(it, R.color.white))
                rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.backgroundNight
                    )
                )
                Common.setDarkTheme(activity, it)
            }
        }
    }

    // Picks the first manual tip the user has not yet dismissed and shows its popup
    // anchored to the matching toolbar view.
    private fun configPopupManual(){
        // The list order sets the tip order: colour, size, bold, italic. The first key still false
        // is the one shown. Using a control sets its flag for colour, bold and italic, but the
        // size flag is set only when its popup is dismissed.
        val listKey = listOf(
            "KEY_SFR_COLOR_MANUAL_1", "KEY_SFR_SIZE_MANUAL_3",
            "KEY_SFR_BOLD_MANUAL_4", "KEY_SFR_ITALIC_MANUAL_5"
        )
        manualAction = ""

        for (key in listKey){
            if (!sharedPreferences.getBoolean(key, false)) {
                manualAction = key
                break
            }
        }

        // Every branch follows one pattern. It shows the blur and a looping Lottie over the icon,
        // then builds the popup once the icon has a size (at once, or after its first layout).
        // Dismissing stores the tip's flag and calls configPopupManual again, which chains to the
        // next tip.
        when (manualAction){
            "KEY_SFR_COLOR_MANUAL_1" -> {
                // Shows the blur view while the tip is up. The dismiss listener hides it again.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationColor.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                // Width and height are 0 before layout, so the popup is built only once the icon
                // has valid bounds.
                imgColor.let { imgColor ->
                    if (ViewCompat.isLaidOut(imgColor) && !imgColor.isLayoutRequested) {
                        context?.let { context ->
                            val width = imgColor.width
                            val height = imgColor.height

                            // Makes the Lottie hint exactly cover the icon.
                            val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationColor.layoutParams = lpLottieColor

                            val inflater = LayoutInflater.from(context)
                            val popupView = inflater.inflate(R.layout.popup_manual, null)
                            popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                .setImageResource(R.drawable.color_manual)
                            popupView.findViewById<TextView>(R.id.txt_manual)
                                .text = context.getText(R.string.colorPopupManual)

                            popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                .setImageResource(R.drawable.ic_down_arrow_left)

                            // A 16 dp arrow below the card, pushed in from the start edge by half
                            // the icon width, so it points at the icon's centre.
                            val lpArrow = RelativeLayout.LayoutParams(
                                dpToPx(16f ,context),
                                dpToPx(16f ,context)
                            ).apply {
                                marginStart = imgColor.width / 2
                                addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.cv_manual)
                            }
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = lpArrow

                            // A tap target the size of the icon sits under the arrow. It lines up
                            // with the real icon below the popup, and tapping it dismisses the
                            // popup.
                            val lpOverlay = RelativeLayout.LayoutParams(
                                imgColor.width,
                                imgColor.height
                            ).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            // 176 dp wide and focusable. showAsDropDown would place it under the
                            // icon, so the y offset of minus the icon height minus 130 dp lifts it
                            // above the icon with the arrow pointing down.
                            popupWindow = PopupWindow(
                                    popupView,
                                    dpToPx(176f, context),
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    true
                            )

                            // Show the popup anchored to the imgColor
                            popupWindow.showAsDropDown(
                                    imgColor,
                                    0,
                                    -imgColor.height - dpToPx(130f, context)
                            )

                            // Set a listener for the dismiss event of the popup
                            popupWindow.setOnDismissListener{
                                rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                lottieAnimationColor.apply {
                                    visibility = View.GONE
                                    cancelAnimation()
                                }
                                // The flag is saved before configPopupManual is called again, so
                                // the next call moves on to the next tip instead of showing this
                                // one again.
                                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
                                configPopupManual()
                            }

                            // Set a click listener on the overlay
                            popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                popupWindow.dismiss() // Dismiss the popup when clicked
                            }
                            popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                popupWindow.dismiss()
                            }
                        }
                    } else {
                        // Fallback for an icon not yet laid out. It builds the same popup on the
                        // first layout change and removes itself first, so it fires only once.
                        imgColor.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // Remove the listener once layout is done
                                v?.removeOnLayoutChangeListener(this)

                                context?.let { context ->
                                    val width = imgColor.width
                                    val height = imgColor.height

                                    val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationColor.layoutParams = lpLottieColor

                                    val inflater = LayoutInflater.from(context)
                                    val popupView = inflater.inflate(R.layout.popup_manual, null)
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                        .setImageResource(R.drawable.color_manual)
                                    popupView.findViewById<TextView>(R.id.txt_manual)
                                        .text = context.getText(R.string.colorPopupManual)

                                    popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                        .setImageResource(R.drawable.ic_down_arrow_left)

                                    val lpArrow = RelativeLayout.LayoutParams(
                                        dpToPx(16f ,context),
                                        dpToPx(16f ,context)
                                    ).apply {
                                        marginStart = imgColor.width / 2
                                        addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = lpArrow

                                    val lpOverlay = RelativeLayout.LayoutParams(
                                        imgColor.width,
                                        imgColor.height
                                    ).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                        topMargin = 4
                                    }
                                    popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                                    popupWindow = PopupWindow(
                                        popupView,
                                        dpToPx(176f, context),
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        true
                                    )

                                    // Show the popup anchored to the imgColor
                                    popupWindow.showAsDropDown(
                                        imgColor,
                                        0,
                                        -imgColor.height - dpToPx(130f, context)
                                    )

                                    // Set a listener for the dismiss event of the popup
                                    popupWindow.setOnDismissListener {
                                        rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                        lottieAnimationColor.apply {
                                            visibility = View.GONE
                                            cancelAnimation()
                                        }
                                        sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true)
                                            .apply()
                                        // Chains to the next unseen tip once this one is gone.
                                        configPopupManual()
                                    }

                                    // Set a click listener on the overlay
                                    popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                        popupWindow.dismiss() // Dismiss the popup when clicked
                                    }
                                    popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                }
                            }
                        })
                    }
                }
            }
            "KEY_SFR_BOLD_MANUAL_4" -> {
                // Same popup layout as the colour tip, using the bold image, bold text and the
                // bold Lottie, with the arrow measured from the start edge.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationBold.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                imgBold.let { imgBold ->
                    if (ViewCompat.isLaidOut(imgBold) && !imgBold.isLayoutRequested) {
                        context?.let { context ->
                            val width = imgBold.width
                            val height = imgBold.height

                            val lpLottieBold = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationBold.layoutParams = lpLottieBold

                            val inflater = LayoutInflater.from(context)
                            val popupView = inflater.inflate(R.layout.popup_manual, null)
                            popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                .setImageResource(R.drawable.bold_manual)
                            popupView.findViewById<TextView>(R.id.txt_manual)
                                .text = context.getText(R.string.boldPopupManual)

                            popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                .setImageResource(R.drawable.ic_down_arrow_left)

                            val lpArrow = RelativeLayout.LayoutParams(
                                dpToPx(16f ,context),
                                dpToPx(16f ,context)
                            ).apply {
                                marginStart = imgBold.width / 2
                                addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.cv_manual)
                            }
                            // Sets the same arrow image as before, then applies the start-aligned
                            // layout params.
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource( R.drawable.ic_down_arrow_left)
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).setLayoutParams(lpArrow)

                            val lpOverlay = RelativeLayout.LayoutParams(
                                imgBold.width,
                                imgBold.height
                            ).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            popupWindow = PopupWindow(
                                popupView,
                                dpToPx(176f, context),
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                true
                            )

                            // Show the popup anchored to the imgBold
                            popupWindow.showAsDropDown(
                                imgBold,
                                0,
                                -imgBold.height - dpToPx(130f, context)
                            )

                            // Set a listener for the dismiss event of the popup
                            popupWindow.setOnDismissListener{
                                rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                lottieAnimationBold.apply {
                                    visibility = View.GONE
                                    cancelAnimation()
                                }
                                sharedPreferences.edit().putBoolean("KEY_SFR_BOLD_MANUAL_4", true).apply()
                                configPopupManual()
                            }

                            // Set a click listener on the overlay
                            popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                popupWindow.dismiss()
                            }
                        }
                    } else {
                        // Fallback for the bold icon when it has not been laid out yet. It mirrors
                        // the branch above on the first layout change.
                        imgBold.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // Remove the listener once layout is done
                                v?.removeOnLayoutChangeListener(this)

                                context?.let { context ->
                                    val width = imgBold.width
                                    val height = imgBold.height

                                    val lpLottieBold = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationBold.layoutParams = lpLottieBold

                                    val inflater = LayoutInflater.from(context)
                                    val popupView = inflater.inflate(R.layout.popup_manual, null)
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                        .setImageResource(R.drawable.bold_manual)
                                    popupView.findViewById<TextView>(R.id.txt_manual)
                                        .text = context.getText(R.string.boldPopupManual)

                                    popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                        .setImageResource(R.drawable.ic_down_arrow_left)

                                    val lpArrow = RelativeLayout.LayoutParams(
                                        dpToPx(16f ,context),
                                        dpToPx(16f ,context)
                                    ).apply {
                                        marginStart = imgBold.width / 2
                                        addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource( R.drawable.ic_down_arrow_left)
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).setLayoutParams(lpArrow)

                                    val lpOverlay = RelativeLayout.LayoutParams(
                                        imgBold.width,
                                        imgBold.height
                                    ).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                        topMargin = 4
                                    }
                                    popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                                    popupWindow = PopupWindow(
                                        popupView,
                                        dpToPx(176f, context),
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        true
                                    )

                                    // Show the popup anchored to the imgBold
                                    popupWindow.showAsDropDown(
                                        imgBold,
                                        0,
                                        -imgBold.height - dpToPx(130f, context)
                                    )

                                    // Set a listener for the dismiss event of the popup
                                    popupWindow.setOnDismissListener {
                                        rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                        lottieAnimationBold.apply {
                                            visibility = View.GONE
                                            cancelAnimation()
                                        }
                                        sharedPreferences.edit().putBoolean("KEY_SFR_BOLD_MANUAL_4", true)
                                            .apply()
                                        configPopupManual()
                                    }

                                    // Set a click listener on the overlay
                                    popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                        popupWindow.dismiss() // Dismiss the popup when clicked
                                    }
                                    popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                }
                            }
                        })
                    }
                }
            }
            "KEY_SFR_SIZE_MANUAL_3" -> {
                // The size label sits near the end of the toolbar, so its arrow and tap target
                // line up with the popup's end edge instead of its start.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationTextSize.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                tvSize.let { tvSize ->
                    if (ViewCompat.isLaidOut(tvSize) && !tvSize.isLayoutRequested) {
                        context?.let { context ->
                            val width = tvSize.width
                            val height = tvSize.height

                            val lpLottieTextSize = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationTextSize.layoutParams = lpLottieTextSize

                            val inflater = LayoutInflater.from(context)
                            val popupView = inflater.inflate(R.layout.popup_manual, null)
                            popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                .setImageResource(R.drawable.textsize_manual)
                            popupView.findViewById<TextView>(R.id.txt_manual)
                                .text = context.getText(R.string.textSizePopupManual)

                            val lpArrow = RelativeLayout.LayoutParams(
                                dpToPx(16f ,context),
                                dpToPx(16f ,context)
                            ).apply {
                                // The arrow is aligned to the parent end and inset by half the
                                // label width, so it points at the centre of the label.
                                marginEnd = width / 2
                                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.cv_manual)
                            }
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource( R.drawable.down_arrow_right)
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).setLayoutParams(lpArrow)

                            val lpOverlay = RelativeLayout.LayoutParams(
                                width,
                                height
                            ).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            // The x offset of minus 176 dp plus the label width lines the popup's
                            // right edge up with the label's right edge. For example, a label 150
                            // px wide and a popup 352 px wide give an x offset of −202 px.
                            popupWindow = PopupWindow(
                                popupView,
                                dpToPx(176f, context),
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                true
                            )

                            // Show the popup anchored to the tvSize
                            popupWindow.showAsDropDown(
                                tvSize,
                                -dpToPx(176f, context) + tvSize.width,
                                -tvSize.height - dpToPx(130f, context)
                            )

                            // Set a listener for the dismiss event of the popup
                            popupWindow.setOnDismissListener{
                                rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                lottieAnimationTextSize.apply {
                                    visibility = View.GONE
                                    cancelAnimation()
                                }
                                sharedPreferences.edit().putBoolean("KEY_SFR_SIZE_MANUAL_3", true).apply()
                                configPopupManual()
                            }

                            // Set a click listener on the overlay
                            popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                                popupWindow.dismiss()
                            }
                        }
                    } else {
                        // Deferred version for a label that is not yet measured. It removes itself
                        // after the first call.
                        tvSize.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // Remove the listener once layout is done
                                v?.removeOnLayoutChangeListener(this)

                                context?.let { context ->
                                    val width = tvSize.width
                                    val height = tvSize.height

                                    val lpLottieTextSize = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationTextSize.layoutParams = lpLottieTextSize

                                    val inflater = LayoutInflater.from(context)
                                    val popupView = inflater.inflate(R.layout.popup_manual, null)
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                        .setImageResource(R.drawable.textsize_manual)
                                    popupView.findViewById<TextView>(R.id.txt_manual)
                                        .text = context.getText(R.string.textSizePopupManual)

                                    val lpArrow = RelativeLayout.LayoutParams(
                                        dpToPx(16f ,context),
                                        dpToPx(16f ,context)
                                    ).apply {
                                        marginEnd = width / 2
                                        addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource( R.drawable.down_arrow_right)
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).setLayoutParams(lpArrow)

                                    val lpOverlay = RelativeLayout.LayoutParams(
                                        width,
                                        height
                                    ).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                        topMargin = 4
                                    }
                                    popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                                    popupWindow = PopupWindow(
                                        popupView,
                                        dpToPx(176f, context),
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        true
                                    )

                                    // Show the popup anchored to the tvSize
                                    popupWindow.showAsDropDown(
                                        tvSize,
                                        -dpToPx(176f, context) + tvSize.width,
                                        -tvSize.height - dpToPx(130f, context)
                                    )

                                    // Set a listener for the dismiss event of the popup
                                    popupWindow.setOnDismissListener {
                                        rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                        lottieAnimationTextSize.apply {
                                            visibility = View.GONE
                                            cancelAnimation()
                                        }
                                        sharedPreferences.edit().putBoolean(
                                            "KEY_SFR_SIZE_MANUAL_3", true).apply()
                                        configPopupManual()
                                    }

                                    // Set a click listener on the overlay
                                    popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                    popupView.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                }
                            }
                        })
                    }
                }
            }
            "KEY_SFR_ITALIC_MANUAL_5" -> {
                // Italic tip. Like the size tip, it anchors the arrow, the tap target and the
                // popup to the end edge of the italic icon.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationItalic.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                imgItalic.let { imgItalic ->
                    if (ViewCompat.isLaidOut(imgItalic) && !imgItalic.isLayoutRequested) {
                        context?.let { context ->
                            val width = imgItalic.width
                            val height = imgItalic.height

                            val lpLottieItalic = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationItalic.layoutParams = lpLottieItalic

                            val inflater = LayoutInflater.from(context)
                            val popupView = inflater.inflate(R.layout.popup_manual, null)
                            popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                .setImageResource(R.drawable.italic_manual)
                            popupView.findViewById<TextView>(R.id.txt_manual)
                                .text = context.getText(R.string.italicPopupManual)

                            popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                .setImageResource(R.drawable.down_arrow_right)

                            val lpArrow = RelativeLayout.LayoutParams(
                                dpToPx(16f ,context),
                                dpToPx(16f ,context)
                            ).apply {
                                marginEnd = imgItalic.width / 2
                                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.cv_manual)
                            }
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = lpArrow

                            val lpOverlay = RelativeLayout.LayoutParams(
                                imgItalic.width,
                                imgItalic.height
                            ).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            // Shifted left by the popup width minus the icon width, so the popup
                            // ends flush with the icon. It is raised by the icon height plus 130
                            // dp.
                            popupWindow = PopupWindow(
                                popupView,
                                dpToPx(176f, context),
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                true
                            )

                            // Show the popup anchored to the imgItalic
                            popupWindow.showAsDropDown(
                                imgItalic,
                                -dpToPx(176f, context) + imgItalic.width,
                                -imgItalic.height - dpToPx(130f, context)
                            )

                            // Set a listener for the dismiss event of the popup
                            popupWindow.setOnDismissListener{
                                rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                lottieAnimationItalic.apply {
                                    visibility = View.GONE
                                    cancelAnimation()
                                }
                                sharedPreferences.edit().putBoolean("KEY_SFR_ITALIC_MANUAL_5", true).apply()
                                configPopupManual()
                            }

                            // Set a click listener on the overlay
                            popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                popupWindow.dismiss() // Dismiss the popup when clicked
                            }
                            popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                popupWindow.dismiss()
                            }
                        }
                    } else {
                        // One-time layout listener for the italic icon, used when it has no size
                        // yet.
                        imgItalic.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // Remove the listener once layout is done
                                v?.removeOnLayoutChangeListener(this)

                                context?.let { context ->
                                    val width = imgItalic.width
                                    val height = imgItalic.height

                                    val lpLottieItalic = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationItalic.layoutParams = lpLottieItalic

                                    val inflater = LayoutInflater.from(context)
                                    val popupView = inflater.inflate(R.layout.popup_manual, null)
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                        .setImageResource(R.drawable.italic_manual)
                                    popupView.findViewById<TextView>(R.id.txt_manual)
                                        .text = context.getText(R.string.italicPopupManual)

                                    popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                        .setImageResource(R.drawable.down_arrow_right)

                                    val lpArrow = RelativeLayout.LayoutParams(
                                        dpToPx(16f ,context),
                                        dpToPx(16f ,context)
                                    ).apply {
                                        marginEnd = imgItalic.width / 2
                                        addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = lpArrow

                                    val lpOverlay = RelativeLayout.LayoutParams(
                                        imgItalic.width,
                                        imgItalic.height
                                    ).apply {
                                        addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                        addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                        topMargin = 4
                                    }
                                    popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                                    popupWindow = PopupWindow(
                                        popupView,
                                        dpToPx(176f, context),
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        true
                                    )

                                    // Show the popup anchored to the imgItalic
                                    popupWindow.showAsDropDown(
                                        imgItalic,
                                        -dpToPx(176f, context) + imgItalic.width,
                                        -imgItalic.height - dpToPx(130f, context)
                                    )

                                    // Set a listener for the dismiss event of the popup
                                    popupWindow.setOnDismissListener {
                                        rootView.findViewById<View>(R.id.view_blur).visibility = View.GONE
                                        lottieAnimationItalic.apply {
                                            visibility = View.GONE
                                            cancelAnimation()
                                        }
                                        sharedPreferences.edit().putBoolean(
                                            "KEY_SFR_ITALIC_MANUAL_5", true
                                        ).apply()
                                        configPopupManual()
                                    }

                                    // Set a click listener on the overlay
                                    popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                        popupWindow.dismiss() // Dismiss the popup when clicked
                                    }
                                    popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                    popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                        popupWindow.dismiss()
                                    }
                                }
                            }
                        })
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Builds a new password dialog each time. The fields are prefilled with the current name and
     * password, and a hint is shown while the name is empty. Nothing is written to the database
     * until saveNote runs.
     */
    private fun configDialogPass() {
        context?.let {
            dialogSetPass = Dialog(it)
            dialogSetPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)
            dialogSetPass.window?.setLayout((widthScreen*0.9).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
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
            // The hint text shows only while no name is set. The watcher below keeps it in step as
            // the user types.
            if (reminiscentName.length == 0) tvDetailNameNote.text = context?.getString(R.string.detailNamePass)
            else tvDetailNameNote.text = ""

            // Switches between the masked PasswordTransformationMethod and the plain
            // HideReturnsTransformationMethod, swaps the eye icon, and closes the keyboard.
            imgEyeNewPass.setOnClickListener {
                if (showNewPass){
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = (PasswordTransformationMethod())
                }else{
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = (HideReturnsTransformationMethod())
                }
                Common.hideSoftKeyboard(edtNewPass, context)
                edtNewPass.clearFocus()
            }

            imgEyeConfirmPass.setOnClickListener {
                if (showConfirmPass){
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = (PasswordTransformationMethod())
                }else{
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = (HideReturnsTransformationMethod())
                }
                Common.hideSoftKeyboard(edtConfirmPass, context)
                edtConfirmPass.clearFocus()
            }

            tvCancelPassword.setOnClickListener { dialogSetPass.dismiss() }

            edtNameNote.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {}
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        if (s.length == 0) tvDetailNameNote.text = context?.getString(R.string.detailNamePass)
                        else tvDetailNameNote.text = ""
                    }
                }
            })

            // Accepts only when both entries match. Both empty clears the password, and a
            // non-empty match sets it. In both cases the name is saved and the note is marked
            // unsaved. A mismatch keeps the dialog open and shows an error under the confirm
            // field.
            tvOkPassword.setOnClickListener {
                if (edtNewPass.text.toString() == edtConfirmPass.text.toString()){
                    reminiscentName = edtNameNote.text.toString()
                    if (edtNewPass.text.isEmpty()){
                        password = ""
                        dialogSetPass.dismiss()
                        context?.let { c ->
                            Toast.makeText(c,c.getString(R.string.notUsingPass), Toast.LENGTH_LONG).show()
                        }
                    }else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        context?.let { c -> Toast.makeText(c,c.getString(R.string.passCreated), Toast.LENGTH_LONG).show() }
                    }
                    tvDetailConfirmPass.text = ""
                    // Only a saved note moves to 2. A new note stays at 1, but the save icon is
                    // greyed in both cases.
                    if (noteStatus == 3) noteStatus = 2
                    context?.let { c ->
                        ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(c,R.color.black86)))
                    }
                }else tvDetailConfirmPass.text = context?.getText(R.string.incorrectPassConfirm)
            }
            dialogSetPass.show()
        }
    }
    /**
     * Schedules at most one hint per opening. The pin hint comes first until pin has been tapped
     * by hand, and the save hint is scheduled only after that. Each runnable checks the state
     * again when it fires.
     */
    private fun configHandleAnimationManual() {
        if (!sharedPreferences
                .getBoolean("KEY_SFR_PIN_MANUAL", false)
        ) {
            // Fires after DEFAULT_TIME on the handler's looper. If the note became pinned in the
            // meantime, nothing is shown.
            handlerPin.postDelayed({ // after 1 min open animation
                if (!pinned) {
                    lottieAnimationPin?.let {
                        with(it) {
                            visibility = View.VISIBLE
                            setAnimation(R.raw.lf30_editor_j2y9l8uf)
                            speed = 1f
                            playAnimation()
                            repeatMode = LottieDrawable.RESTART
                            repeatCount = LottieDrawable.INFINITE
                            with(imgPinNote) {
                                // Sizes the Lottie to the pin icon now if it is measured,
                                // otherwise on its next layout through doOnLayout.
                                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                                    val width = this.width
                                    val height = this.height
                                    val params = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationPin.layoutParams = params
                                } else {
                                    imgPinNote.doOnLayout {
                                        val width = this.width
                                        val height = this.height
                                        val params = RelativeLayout.LayoutParams(width, height)
                                        lottieAnimationPin.layoutParams = params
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
            // Shows the save hint a minute later, but only if the note still has unsaved changes
            // at that moment.
            handlerSave.postDelayed({ // after 1 min open animation
                if (noteStatus != 3 ) {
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
                                        val width = this.width
                                        val height = this.height
                                        val params = RelativeLayout.LayoutParams(width, height)
                                        lottieAnimationSave.layoutParams = params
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

    /**
     * Opens the sheet that matches the action code inside fragment_container_bts. Any other code
     * does nothing.
     */
    override fun eventCustomObject(action: Int) {
        when (action) {
            4 -> { // background colour
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
                // The current colour is passed so the picker starts from it. The chosen colour
                // comes back through eventColorObject with the same action code.
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorString)
                val fragment = BackgroundBTSFragment()
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, fragment).commit()
            }
            6 -> { // text colour
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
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
                // Passes only the current overlay colour. The slider value comes back through
                // eventContrastObject.
                bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
                val fragment = BackgroundContrastFragment()
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, fragment).commit()
            }
        }
    }

    /**
     * Action 4 switches to a solid background of the given colour, replacing any asset image.
     * Action 6 recolours the text. A malformed hex makes Color.parseColor throw.
     */
    override fun eventColorObject(actionColor: Int, hexColor: String) {
        when (actionColor) {
            4 -> {
                typeBackground = 1
                backgroundColorString = hexColor
                val shape = GradientDrawable()
                shape.shape = GradientDrawable.RECTANGLE
                shape.setColor(Color.parseColor(backgroundColorString))
                imgBg.setImageDrawable(shape)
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

    /**
     * Turns one slider value into an #AARRGGBB overlay. Below 255 it is black, growing more opaque
     * toward 0, and from 255 up it is white, growing more opaque toward 510. For example, 250
     * gives alpha 5, padded to "05", so "#05000000". 255 gives "#00FFFFFF", which is fully
     * transparent, and 510 gives "#ffFFFFFF".
     */
    override fun eventContrastObject(progress: Int) {

        val newHexColor: String = if (progress < 255) {
            // black overlay, more opaque the lower the value
            val blackColor = "000000"
            var alphaHex = Integer.toHexString(255 - progress)
            // toHexString does not pad, so single-digit alphas get a leading zero to keep the
            // string at eight hex digits.
            if (alphaHex.length == 1) {
                alphaHex = "0$alphaHex"
            }
            "#$alphaHex$blackColor"
        } else { // white overlay
            val whiteColor = "FFFFFF"
            var alphaHex = Integer.toHexString(progress - 255)
            if (alphaHex.length == 1) {
                alphaHex = "0$alphaHex"
            }
            "#$alphaHex$whiteColor"
        }
        hexColorContrast = newHexColor
        viewContrast.setBackgroundColor(Color.parseColor(hexColorContrast))
        // Always marks a saved note as changed, even when the slider lands back on the same value.
        resetStateUnsave()
    }

    /**
     * Shared helper for the sheet callbacks. It moves status 3 to 2 and greys the save icon, and
     * leaves 1 and 2 alone.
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

    override fun eventChangeCheckBox(isChecked: Boolean) {

    }

    /**
     * Stretches the container to the parent, with a bottom margin of dpToPx(48) + height − toolbar
     * height − dpToPx(32), so the note stays visible above the sheet. For example, 96 + 600 − 120
     * − 64 = 512 px. It then expands the sheet if it is not already expanded.
     */
    override fun eventSizeBottomObject(width: Int, height: Int) {
        // Makes sure the background is reloaded after this layout change.
        refreshLayout = true
        context?.let {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.bottomMargin = Common.dpToPx(48f, it) + height -
                    rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height -
                    Common.dpToPx(32f, it);
            layoutContainer.layoutParams = params

            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    override fun eventEditSizeTableObject(row: Int, column: Int, line: Int) {

    }

    override fun eventTypeCellObject(type: Int) {

    }

    /**
     * The parameter shadows the field, so this.textSize is needed to store it. The label and
     * tvNote follow the new size, and a saved note is marked unsaved.
     */
    override fun eventTextSizeObject(textSize: Int) {
        this.textSize = textSize
        tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        resetStateUnsave()
        tvSize.text = "${textSize}sp"
    }

    /**
     * While the keyboard is up, only Done is offered and the toolbar, bulb and manual icons are
     * hidden. They come back when it closes.
     */
    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            tvDone.visibility = View.VISIBLE
            layoutAction.visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.img_light).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.img_manual).visibility = View.GONE
            // The root is made clickable while typing, so taps on it do not reach the views behind
            // it.
            rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).isClickable = true
        } else {
            rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).isClickable = false
            tvDone.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.img_light).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.img_manual).visibility = View.VISIBLE
            notifyItem()
        }
    }

    override fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int) {

    }

    /**
     * VIP users can pick any background. Others can pick only items not marked VIP, and a VIP item
     * opens the upgrade dialog without changing anything. Glide skips both caches, so the asset is
     * read again on every pick.
     */
    override fun eventThumbnailObject(itemBackground: BackgroundItem) {
        if (MainActivity.isVip) {
            linkBackground = itemBackground.uriBackground
            typeBackground = 2
            context?.let {
                Glide.with(it)
                    .load("file:///android_asset/background_notelist/$linkBackground")
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imgBg)
            }

        } else {
            if (itemBackground.isVip) {
                context?.let { context ->
                    Common.dialogGoToVIP(context, widthScreen, 0) {
                        this.activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container, VIPFragment())
                            ?.addToBackStack(null)
                            ?.commit()
                    }
                }
            } else {
                linkBackground = itemBackground.uriBackground
                typeBackground = 2
                context?.let {
                    Glide.with(it)
                        .load("file:///android_asset/background_notelist/$linkBackground")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgBg)
                }
            }
        }
        // The note is marked unsaved only when the background actually changed, that is, when no
        // upgrade dialog was shown instead.
        if (MainActivity.isVip || !itemBackground.isVip) resetStateUnsave()
    }

    /**
     * Applies the result of a pin request: pinned state, creation time and possibly a new id.
     * isSaved marks the note as stored, so status becomes 3 and the save icon uses the primary
     * colour.
     */
    override fun eventPin(isPinned: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        this.pinned = isPinned
        this.timeCreate = timeCreate
        idNote = id
        if (isPinned) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(it,R.color.colorPrimary))
                )
            }

        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(it,R.color.black86))
                )
            }
        }
        if (isSaved) {
            noteStatus = 3
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it,R.color.colorPrimary))
                )
            }
        }
    }

    override fun eventSymbolObject(position: Int) {

    }

    override fun onExitApp() {

    }

    /**
     * Clears the flag first, so the layout listener in updateView calls this only once per
     * request. Only asset backgrounds are reloaded, because a colour drawable needs no reload.
     */
    private fun refreshLayout() {
        refreshLayout = false
        when (typeBackground) {
            2 -> {
                context?.let {
                    Glide.with(it)
                        .load("file:///android_asset/background_notelist/$linkBackground")
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imgBg)
                }
            }

        }
    }

    private fun notifyItem() {

    }
}
