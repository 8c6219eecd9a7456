/*
 * Edits a checklist-style note. The note has a styled header and a list of content items shown in
 * a RecyclerView through NoteListContentAdapter, drawn on a card with a background image or color,
 * an inner content panel with a border, and a contrast overlay. onCreateView runs config, which
 * binds the views, fills the fields from the launch arguments' JSON or from the database row and
 * builds the adapter, and then action, which wires the toolbar and option buttons. Every text edit
 * goes through the single edtInput field, whose watcher mirrors keystrokes into txtTarget until
 * notifyItem writes the text and the bold/italic caches back into itemHeader or listContent.
 * Several event handlers move the shared noteStatusToSave from 3 to 2, so saveNote knows whether
 * to insert (1), update (2) or do nothing (3), while pinning turns the serialized note into a
 * home-screen widget request and first-run hints are driven by flags in the KEY_SFR preferences.
 */
package com.solladex.notebook.ui.fragments

import android.app.Activity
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.replace
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.solladex.notebook.R
import com.solladex.notebook.adapter.LayoutChangeListener
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Common.Companion.dpToPx
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteListContent.ContentItem
import com.solladex.notebook.database.itemjson.NoteListContent.HeaderItem
import com.solladex.notebook.receiver.WidgetPinnedReceiver
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.solladex.notebook.ui.fragments.bts.TextSizeBTSFragment
import com.solladex.notebook.ui.fragments.bts.list.CustomUiBTSListFragment
import com.solladex.notebook.ui.fragments.bts.list.SymbolFragment
import com.solladex.notebook.widget.NoteListAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the adapter's item callbacks (add, click, long click, checkbox toggle, data change)
 * and the exit listener used by the rating dialog. The many event overrides apply values picked in
 * the bottom-sheet editors to this fragment's fields and views.
 */
class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {
    /**
     * Holds the first-run hint popup built by configPopupManual. It is lateinit and only assigned
     * when one of the color, symbol or size hints is actually shown.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * The TextView whose text is being edited through edtInput: either tvHeader or an item view
     * taken from the adapter's getViewCache. It is null when no edit is in progress. notifyItem
     * and resetCacheEditText are the places that clear it.
     */
    var txtTarget: TextView? = null
    /**
     * Header title view. Its text, color, size and font are set from itemHeader in config and
     * rewritten by notifyItem after a header edit.
     */
    lateinit var tvHeader: TextView
    /**
     * Bold toggle in the input bar. It flips boldCache and previews the font on txtTarget, but
     * does not touch the stored model until notifyItem runs.
     */
    lateinit var imgBold: ImageView
    lateinit var imgItalic: ImageView
    /**
     * Model of the header. config creates a default one and getDataArguments or loadDataView
     * replace it with the parsed JSON; notifyItem writes the edited value, bold and italic flags
     * into it, and it is serialized as-is by saveNote and by the pin action.
     */
    lateinit var itemHeader: NoteListContent.HeaderItem
    /**
     * Text size in sp, shared by the header view and the adapter. The default is 12, and it is
     * overwritten by the "textSize" JSON key when a note is loaded.
     */
    var textSize: Int = 12
    /**
     * Preferences file "KEY_SFR" holding the first-run flags: KEY_SFR_FIRST_LIST for the manual
     * icon and one *_MANUAL key per hint. A missing key reads as not yet seen.
     */
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var imgSetColor: ImageView
    /**
     * Overlay above the background image. Its background is a rounded rectangle filled with
     * hexColorContrast, rebuilt by eventContrastObject and refreshLayout.
     */
    private lateinit var viewContrast: View
    /**
     * Controls the options sheet that hosts the child editor fragments. configBTS sets it up as
     * hideable, starting hidden and skipping the collapsed state, so it is only ever expanded or
     * hidden.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    /**
     * Transparent layer that is visible only while the sheet is expanded. A tap on it hides the
     * sheet.
     */
    private lateinit var viewOutSideBottomSheet: View
    /**
     * Index of sDotSymbol in Common.LIST_SYMBOL, passed to SymbolFragment. When a loaded symbol is
     * not in that list, indexOf leaves it at -1.
     */
    var positionSymbolSelected: Int = 0
    /**
     * Whether items show a checkbox. It is stored in the note JSON under "showCheckBox" and copied
     * to the adapter.
     */
    var showCheckBox = false
    /**
     * Screen width in pixels from the display metrics. Dialogs are sized from it, mostly at 90%;
     * for example, 1080 gives a 972 px wide dialog.
     */
    var widthScreen = 0
    /**
     * The one editable field used for both the header and the items. Its TextWatcher pushes each
     * change into txtTarget as the user types.
     */
    lateinit var edtInput: EditText

    /**
     * Pin button. It is tinted colorPrimary when pinned and black86 otherwise.
     */
    private lateinit var imgPinNote: ImageView
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Adapter built once in config with the loaded values. Later changes are pushed by setting its
     * properties and calling resetAdapter, either for all items or from one position.
     */
    private lateinit var noteListContentAdapter: NoteListContentAdapter
    /**
     * Item models. The same list object is handed to the adapter constructor; the fragment adds,
     * replaces and removes entries here and then calls resetAdapter, and saveNote serializes it as
     * "itemList".
     */
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    /**
     * Row of option buttons. It is hidden while the keyboard is up, so the input bar takes its
     * place.
     */
    private lateinit var layoutAction: HorizontalScrollView
    /**
     * Database id of the note. Pinning and the widget check compare it with app widget ids, and a
     * new note takes its creation time in seconds as id on first save.
     */
    private var idNote = 0
    private lateinit var edtNameNote: EditText
    private lateinit var tvDetailNameNote: TextView
    /**
     * Area the note card is fitted into. Its measured size drives refreshLayout, and the
     * bottom-sheet handlers change its layout params to shrink or restore it.
     */
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var layoutBTS: RelativeLayout
    /**
     * Save button. Its tint mirrors noteStatusToSave: colorPrimary in state 3 (saved), black86
     * otherwise.
     */
    private lateinit var imgSave: ImageView
    /**
     * How the fragment was opened, read from the "KEY_INTENT_ACTION_START_FRAGMENT" argument.
     * config uses it to pick where the note is loaded from, and saveNote uses it to pick the
     * insert branch.
     */
    private var actionStart = 0
    /**
     * Bold flag of the view being edited: 1 for bold, 0 for normal, and -1 after
     * resetCacheEditText when nothing is selected. italicCache and checkBoxCache follow the same
     * rule.
     */
    private var boldCache = 0
    private var italicCache = 0
    private var checkBoxCache = 0
    /**
     * Creation time in epoch seconds. It is loaded from the row, set on first save, and
     * overwritten with the current time when a pin request is made.
     */
    private var timeCreate = 0
    /**
     * Index in listContent that notifyItem replaces when an item edit is committed. selectItemEdit
     * sets it.
     */
    private var positionItemSelected = 0
    private lateinit var recyclerViewContent: RecyclerView
    /**
     * Background mode. 1 means background holds a color string drawn by
     * createBitmapBackgroundRadiusResize. Any other value, 2 by default, means background is a
     * file name under the background_notelist/ assets folder.
     */
    private var typeBackground = 2
    /**
     * The default is an asset name, which matches the default typeBackground of 2.
     */
    private var background = "basic/cute/cute_free_6.webp" // mã màu hoặc url image
    /**
     * Draws the inner content panel. Its bitmap is built from backgroundColorContent and
     * borderColor at 90% of the card size.
     */
    private lateinit var imgBackgroundContent: ImageView
    /**
     * Colors are #AARRGGBB strings that are later passed to Color.parseColor. That call throws
     * IllegalArgumentException for text it cannot parse.
     */
    private var backgroundColorContent = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    private var textColorContent = "#FF000000"
    /**
     * Color of the contrast overlay. The default alpha 00 makes it fully transparent, and
     * eventContrastObject replaces it with a black or white tint.
     */
    private var hexColorContrast = "#00FFFFFF"
    /**
     * Bullet symbol drawn before each item. It comes from Common.LIST_SYMBOL and is stored in the
     * JSON under "symbol".
     */
    private var sDotSymbol = Common.LIST_SYMBOL[0]
    private lateinit var imgEyeNewPass: ImageView

    /**
     * Visibility state of the new-password field's eye toggle. It lives on the fragment, so it
     * keeps its value when configDialogPass builds a new dialog.
     */
    private var showNewPass = false
    private lateinit var imgEyeConfirmPass: ImageView

    private var showConfirmPass = false
    /**
     * Note password. An empty string means no password, and the set-password dialog then shows the
     * notUsingPass message. It is saved with the row and forwarded with pin requests.
     */
    private var password = ""
    private lateinit var edtNewPass: EditText
    private lateinit var edtConfirmPass: EditText
    private lateinit var tvDetailNewPass: TextView
    private lateinit var tvDetailConfirmPass: TextView
    /**
     * Whether a home-screen widget shows this note. It is written into the row as pin 1 or 0, and
     * the widget checks in the loaders reset it when no widget id matches idNote.
     */
    private var pinned = false
    /**
     * Name entered in the password dialog. It is saved with the row and sent along with pin
     * requests.
     */
    private var reminiscentName = ""
    private lateinit var tvCancelPassword: TextView

    private lateinit var tvOkPassword: TextView

    /**
     * Row loaded by id in config when the fragment is not started from a widget. loadDataView
     * reads it with !! because config only calls it when the row is non-null.
     */
    private var myNote: UserNoteEntity? = null

    /**
     * Shows the current text size as, for example, "12sp". Tapping it opens TextSizeBTSFragment.
     */
    private lateinit var tvSize: TextView
    /**
     * Container of the header and item list. refreshLayout sizes it to 90% of the card so it sits
     * inside the border.
     */
    private lateinit var layoutParent: RelativeLayout

    /**
     * Card size in pixels. These values are placeholders until refreshLayout derives a 2:3
     * width-to-height card from the measured content area, and the bitmaps and corner radii are
     * computed from them.
     */
    private var heightNote = 300
    private var widthNote = 200

    /**
     * Looping hint animations laid over the matching buttons. Each one is sized to its button
     * before it is shown.
     */
    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    lateinit var lottieAnimationSymbols: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    /**
     * Symbol button that opens SymbolFragment. It also anchors the symbol hint popup.
     */
    private lateinit var imgTypeSymbol: ImageView

    /**
     * Size limits forwarded with pin requests. They come from the row or from the arguments and
     * default to 72 and 108; the insert in saveNote writes the literals 72 and 108.
     */
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108

    /**
     * Card background image view. It shows either the color bitmap or the asset bitmap, depending
     * on typeBackground.
     */
    private lateinit var imgBgNote: ImageView
    /**
     * Set to true just before the bottom-sheet handlers change layoutNoteContent's params, so the
     * next layout-change callback recomputes the card once. refreshLayout sets it back to false,
     * which stops the params it applies from starting another pass.
     */
    private var refreshLayout = false
    private lateinit var imgDoneInput: ImageView
    /**
     * Input bar holding edtInput and the bold, italic and done buttons. It is visible only while
     * the keyboard is shown.
     */
    private lateinit var layoutInput: RelativeLayout
    /**
     * Pulses the manual icon on first launch. Frames are added once in config and the animation is
     * stopped when the manual is opened.
     */
    private val manualAnimation = AnimationDrawable()

    /**
     * Database handle. All reads and writes of the note row go through its userDao.
     */
    private lateinit var database: UserDatabase
    /**
     * Preference key of the first hint not yet seen, chosen in configPopupManual. When it stays
     * empty, no hint popup is shown.
     */
    private var manualAction = ""
    /**
     * Password dialog. configDialogPass rebuilds it on every tap of the lock button.
     */
    private lateinit var dialogSetPass: Dialog

    /**
     * Post the delayed pin and save hints. The no-argument Handler binds to the looper of the
     * thread that constructs the fragment, and both handlers are cleared in onStop and when the
     * matching button is tapped.
     */
    private val handlerPin = Handler()
    private val handlerSave = Handler()
    /**
     * Whether the screen uses light colors. It is flipped by the bulb button and read by
     * setModeTheme and by the refresh result listener.
     */
    private var lightMode = true

    /**
     * Companion values are shared by every instance of this fragment, which is why config resets
     * noteStatusToSave to 1 each time a fragment is set up.
     */
    companion object {
        /**
         * Save state: 1 means the note was never saved and the next save inserts a row, 2 means it
         * changed since the last save and the next save updates the row, and 3 means saved, so
         * saveNote does nothing. Edits only move 3 to 2, so a new note stays at 1 until it is
         * first stored.
         */
        var noteStatusToSave = 1
        /**
         * Exit confirmation. configDialogExit reassigns it on every setup, and the back button
         * shows it whenever noteStatusToSave is not 3.
         */
        lateinit var dialogExit: Dialog
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be assigned before config and action run, because both look every view up
        // through it.
        val view = inflater.inflate(R.layout.fragment_list_note_content, container, false)
        rootView = view

        // admanager
        AdManager.getInstanceAd().setInput(context, NoteListAdListener())

        // Result from the upgrade screen. A true "KEY_BUNDLE_VIP" flag only shows a confirmation
        // toast here.
        setFragmentResultListener("KEY_REQUEST_VIP") { _, bundle ->
            Log.d("setFragmentResultListener", bundle.getBoolean("KEY_BUNDLE_VIP").toString())
            if (bundle.getBoolean("KEY_BUNDLE_VIP")) {
                Toast.makeText(
                    context,
                    getString(R.string.resultVip),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Reapplies the current theme through Common when a child screen asks for a refresh. It
        // does not change lightMode.
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            if (lightMode) {
                Common.setLightTheme(activity, context)
            } else {
                Common.setDarkTheme(activity, context)
            }
        }

        // config has to run first. action's listeners use lateinit views, dialogExit and
        // sharedPreferences, all of which config assigns.
        config()
        action()

        return rootView
    }

    /**
     * Applies a color picked for one target, selected by actionColor. Each branch except the
     * content-text branch also moves a saved note (state 3) to edited (2) and grays the save
     * button, so the change is offered for saving.
     */
    override fun eventColorObject(actionColor: Int, hexColor: String) {
        when (actionColor) {
            Common.ACTION_SET_COLOR_TEXT_TITLE -> {
                // The header color is stored in the model so that it is serialized. It is then
                // parsed straight from the model for display.
                itemHeader.headerColor = hexColor
                tvHeader.setTextColor(Color.parseColor(itemHeader.headerColor))
                // Only the saved state 3 is downgraded. A new note at 1 must stay at 1, so its
                // first save still inserts a row.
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

            Common.ACTION_SET_BORDER -> {
                // The border is baked into the content-panel bitmap together with the fill color,
                // so both values are passed on every redraw. For a 600x900 card the bitmap is
                // 540x810.
                borderColor = hexColor
                context?.let {
                    imgBackgroundContent.setImageBitmap(
                        Common.createBitmapBackgroundContentNoteList(
                            it,
                            backgroundColorContent,
                            borderColor,
                            (widthNote * 0.9).toInt(),
                            (heightNote * 0.9).toInt()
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

            Common.ACTION_SET_COLOR_BG_CONTENT -> {
                // Same redraw as the border branch, except that setImageBitmap receives null when
                // the fragment has no context.
                backgroundColorContent = hexColor
                imgBackgroundContent.setImageBitmap(
                    context?.let { context ->
                        Common.createBitmapBackgroundContentNoteList(
                            context,
                            backgroundColorContent,
                            borderColor,
                            (widthNote * 0.9).toInt(),
                            (heightNote * 0.9).toInt()
                        )
                    }
                )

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

            // This branch changes only the adapter's text color and rebinds every item. It leaves
            // noteStatusToSave as it is.
            Common.ACTION_SET_COLOR_TEXT_CONTENT -> {
                Log.d("ACTION_SET_COLOR_TEXT_CONTENT", "${Calendar.getInstance().timeInMillis}..adapter")
                textColorContent = hexColor
                noteListContentAdapter.colorText = textColorContent
                noteListContentAdapter.resetAdapter()
            }

            // A plain-color background: typeBackground 1 makes refreshLayout redraw it as a color
            // rather than loading an asset.
            Common.ACTION_SET_BACKGROUND -> {
                background = hexColor
                typeBackground = 1
                imgBgNote.setImageBitmap(
                    context?.let {
                        Common.createBitmapBackgroundRadiusResize(
                            it,
                            background,
                            widthNote,
                            heightNote
                        )
                    }
                )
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
     * Shows or hides the checkbox on every item by rebinding the whole adapter. The save state is
     * not changed.
     */
    override fun eventChangeCheckBox(isChecked: Boolean) {
        showCheckBox = isChecked
        noteListContentAdapter.showCheckBox = showCheckBox
        noteListContentAdapter.resetAdapter()
    }

    /**
     * Opens the editor for one setting in fragment_container_bts, seeded with the current value.
     * Using replace keeps a single editor in the container at a time.
     */
    override fun eventCustomObject(action: Int) {
        when (action) {
            Common.ACTION_SET_BACKGROUND -> {
                // a 9-character value is an #AARRGGBB color
                if (typeBackground == 1 && background.length == 9) {
                    val bundle = Bundle()
                    bundle.putInt("KEY_ARGUMENT_ACTION", action)
                    bundle.putString("KEY_ARGUMENT_HEX_COLOR", background)
                    val backgroundBTSFragment = BackgroundBTSFragment()
                    backgroundBTSFragment.arguments = bundle
                    childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_bts, backgroundBTSFragment)
                        .commit()
                } else {
                    // An asset background has no color to preset, so the editor is opened with an
                    // empty hex string.
                    val bundle = Bundle()
                    bundle.putInt("KEY_ARGUMENT_ACTION", action)
                    bundle.putString("KEY_ARGUMENT_HEX_COLOR", "")
                    val backgroundBTSFragment = BackgroundBTSFragment()
                    backgroundBTSFragment.arguments = bundle
                    childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_bts, backgroundBTSFragment)
                        .commit()
                }
            }

            // CustomColorFragment receives the action code, the current color and a title. The
            // action code decides which branch of eventColorObject applies the picked color.
            Common.ACTION_SET_COLOR_BG_CONTENT -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorContent)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.titleColorBackgroundContent)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()

            }

            Common.ACTION_SET_COLOR_TEXT_CONTENT -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", textColorContent)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.titleColorTextContent)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }

            Common.ACTION_SET_BORDER -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", borderColor)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.borderColor)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }

            // The contrast editor receives the current overlay color as its starting value.
            Common.ACTION_SET_CONTRAST -> {
                val bundle = Bundle()
                bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
                val backgroundContrastFragment = BackgroundContrastFragment()
                backgroundContrastFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, backgroundContrastFragment).commit()

            }

            // The title color editor starts from the header model's color, not from the view's
            // current color.
            Common.ACTION_SET_COLOR_TEXT_TITLE -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", action)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", itemHeader.headerColor)
                bundle.putString("KEY_ARGUMENT_TITLE", resources.getString(R.string.titleTextColor))
                customColorFragment.arguments = bundle

                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }
        }
    }

    /**
     * Maps a slider position to the overlay color: values below 255 give black with alpha
     * 255-progress, and values from 255 up give white with alpha progress-255. For example, 100
     * gives 155, hex "9b", "#9b000000"; 255 gives "#00FFFFFF", fully clear; 510 gives "#ffFFFFFF".
     * For progress from 0 to 510 the alpha fits in two hex digits.
     */
    override fun eventContrastObject(progress: Int) {
        val color = if (progress < 255) {
            var hex = Integer.toHexString(255 - progress)
            // Pads one-digit values so the string always has eight hex digits after the '#'. For
            // example, 250 gives alpha 5, which becomes "05".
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
        // The overlay is a rounded rectangle whose radius is 1/20 of the shorter card side,
        // matching refreshLayout. A 600x900 card gets a 30 px radius.
        val border = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(hexColorContrast))
            cornerRadius = Math.min(widthNote, heightNote) / 20f
        }
        viewContrast.background = border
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

    /**
     * Makes room for an opened editor of the given height by raising the bottom margin of the
     * content area, then expands the sheet. Only height is used, and refreshLayout is set so the
     * layout-change listener refits the card to the smaller area.
     */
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

            // Margin = sheet height - setting bar height - 16dp + 48dp. For example, a 900 px
            // sheet, a 150 px bar and density 3 (48 px and 144 px) give 900 - 150 - 48 + 144 = 846
            // px. A negative result is clamped to 0.
            var bottomMargin =
                height - rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height - Common.dpToPx(
                    16f,
                    act
                ) + Common.dpToPx(
                    48f,
                    act
                )
            if (bottomMargin <= 0) {
                bottomMargin = 0
            }
            param.bottomMargin = bottomMargin
            layoutNoteContent.layoutParams = param
            // Only sets the state when the sheet is not already expanded.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    }

    /**
     * Switches the bullet symbol on every item. position must be a valid index into
     * Common.LIST_SYMBOL. The save state is not changed.
     */
    override fun eventSymbolObject(position: Int) {

        sDotSymbol = Common.LIST_SYMBOL[position]
        noteListContentAdapter.imgAddressSymbol = sDotSymbol
        positionSymbolSelected = position
        noteListContentAdapter.resetAdapter()


    }

    /**
     * Applies a new text size to the items, the header and the size label. It also marks a saved
     * note as edited.
     */
    override fun eventTextSizeObject(textSize: Int) {
        this.textSize = textSize
        noteListContentAdapter.sizeText = textSize
        noteListContentAdapter.resetAdapter()
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        // The label shows the raw number with an "sp" suffix; for example, 14 becomes "14sp".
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

    /**
     * Applies a background picture. VIP users can use any picture; other users get the upgrade
     * dialog for VIP pictures and can use the rest. An accepted picture sets typeBackground 2 and
     * loads the asset under background_notelist/ at the card size.
     */
    override fun eventThumbnailObject(itemBackground: BackgroundItem) {

        var isVip = MainActivity.isVip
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
            // A VIP picture picked without VIP leaves background untouched. The dialog's OK action
            // adds VIPFragment on top, with a back-stack entry.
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
    }

    /**
     * Receives the result of a pin request: it stores the pinned flag, id and creation time and
     * tints the pin button to match. When isSaved is true the note counts as saved (state 3) and
     * the save button turns colorPrimary.
     */
    override fun eventPin(isPinned: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        pinned = isPinned
        this.timeCreate = timeCreate
        idNote = id

        if (isPinned) {
            context?.let { act ->
                ImageViewCompat.setImageTintList(
                    imgPinNote, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            act,
                            R.color.colorPrimary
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
        // When the keyboard opens, the input bar replaces the option row. When it closes, any text
        // still in txtTarget is committed through notifyItem, so dismissing the keyboard keeps the
        // edit.
        if (isVisible) {

            layoutInput.visibility = View.VISIBLE
            layoutAction.visibility = View.INVISIBLE
            // Making the root layout clickable lets its click listener, set in action, hide the
            // keyboard on taps outside the input.
            rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist).isClickable =
                true
        } else {

            rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist).isClickable =
                false
            layoutInput.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            if (txtTarget != null) {
                Utils.LogD("checkonKeyboardVisibilityChanged ${txtTarget!!.text}")
                notifyItem(null)
            }
        }

    }


    // Binds the views, loads the note to edit and sets up listeners, adapter and the manual hint
    private fun config() {
        (activity as MainActivity).setupDrawer(this)
        // Preferences must be ready before configPopupManual, configHandleAnimationManual and the
        // first-launch check read the hint flags.
        context?.let {
            sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE)
        }
        // The !! makes setup fail fast if the fragment has no context, since every later read and
        // write needs the database.
        database = context?.let { UserDatabase.getDatabase(it) }!!
        layoutNoteContent = rootView.findViewById(R.id.layout_note_content)
        tvHeader = rootView.findViewById(R.id.txt_title_note_list)
        imgBgNote = rootView.findViewById(R.id.img_bg_note_list)
        viewContrast = rootView.findViewById(R.id.view_contrast)
        recyclerViewContent = rootView.findViewById(R.id.recycler_note_list)
        layoutParent = rootView.findViewById(R.id.layout_parent)
        //header
        imgTypeSymbol = rootView.findViewById(R.id.img_type_headline)
        imgPinNote = rootView.findViewById(R.id.img_pin)
        imgSave = rootView.findViewById(R.id.img_save)
        tvSize = rootView.findViewById(R.id.txt_size)
        imgSetColor = rootView.findViewById(R.id.img_color)
        imgBackgroundContent = rootView.findViewById(R.id.img_background_content)
        lottieAnimationPin = rootView.findViewById(R.id.ltv_animation_pin)
        lottieAnimationSave = rootView.findViewById(R.id.ltv_animation_save)
        lottieAnimationColor = rootView.findViewById(R.id.ltv_animation_color)
        lottieAnimationSymbols = rootView.findViewById(R.id.ltv_animation_headline)
        lottieAnimationTextSize = rootView.findViewById(R.id.ltv_animation_size)

        //bottom sheet
        layoutBTS = rootView.findViewById(R.id.layout_bottom_sheet)
        viewOutSideBottomSheet = rootView.findViewById(R.id.view_outside_bottom_sheet)
        viewOutSideBottomSheet.visibility = View.GONE

        //input
        edtInput = rootView.findViewById(R.id.edt_input)
        layoutInput = rootView.findViewById(R.id.layout_input_text)
        layoutAction = rootView.findViewById(R.id.layout_setting_note)
        imgDoneInput = rootView.findViewById(R.id.img_done)
        imgBold = rootView.findViewById(R.id.img_bold)
        imgItalic = rootView.findViewById(R.id.img_italic)


        //setEvent
        imgBold.setOnClickListener {
            // Toggles bold for the current edit: flips boldCache, tints the button, and then picks
            // one of four roboto fonts from the bold and italic caches together. Only the
            // on-screen preview in txtTarget changes here; notifyItem copies the flags into the
            // model.
            if (boldCache == 1) {
                boldCache = 0
                ImageViewCompat.setImageTintList(imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
            } else {
                boldCache = 1
                ImageViewCompat.setImageTintList(imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
            }
            var typeface: Typeface? = null
            context?.let { context ->
                if (txtTarget != null) {
                    typeface = if (boldCache == 1) {
                        if (italicCache == 1)
                            ResourcesCompat.getFont(context, R.font.roboto_bold_italic)
                        else
                            ResourcesCompat.getFont(context, R.font.roboto_bold)
                    } else {
                        if (italicCache == 1)
                            ResourcesCompat.getFont(context, R.font.roboto_italic)
                        else
                            ResourcesCompat.getFont(context, R.font.roboto_regular)
                    }
                    txtTarget?.typeface = typeface
                }
            }
        }
        imgItalic.setOnClickListener {
            // Mirror of the bold toggle for italic. The font is still chosen from both caches, so
            // bold stays when italic is switched.
            if (italicCache == 1) {
                italicCache = 0
                ImageViewCompat.setImageTintList(imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
            } else {
                italicCache = 1
                ImageViewCompat.setImageTintList(imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
            }

            var typeface: Typeface? = null
            context?.let { context ->
                if (txtTarget != null) {
                    typeface = if (boldCache == 1) {
                        if (italicCache == 1)
                            ResourcesCompat.getFont(context, R.font.roboto_bold_italic)
                        else
                            ResourcesCompat.getFont(context, R.font.roboto_bold)
                    } else {
                        if (italicCache == 1)
                            ResourcesCompat.getFont(context, R.font.roboto_italic)
                        else
                            ResourcesCompat.getFont(context, R.font.roboto_regular)
                    }
                    txtTarget?.typeface = typeface
                }
            }
        }

        // Commits the current edit and then hides the keyboard. The keyboard callback then finds
        // txtTarget null and commits nothing more.
        imgDoneInput.setOnClickListener {
            notifyItem(null)
            Common.hideSoftKeyboard(edtInput, context)
        }

        // Default header for a new note: the localized title, bold 1, italic 1 and opaque black.
        // It is overwritten when a note is loaded.
        itemHeader = HeaderItem(requireContext().getString(R.string.title), 1, 1, "#FF000000")

        // Pushes every keystroke into txtTarget so the edited view updates live. Callers clear
        // txtTarget before loading text into edtInput, so loading a new value never overwrites the
        // previously edited view.
        edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                txtTarget?.text = edtInput.text
                if (txtTarget == tvHeader) {
                    Utils.LogD("checkTargetr: ${edtInput.text}")
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //init Global variable
        var metrics = DisplayMetrics()
        // On API 30 and later the real metrics of the activity's display are read. Older versions
        // use the window manager's default display, whose getMetrics can report a smaller size
        // than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(metrics)

        } else {
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        }
        widthScreen = metrics.widthPixels
        showCheckBox = false
        listContent = ArrayList()
        // Reset because the value lives in the companion and may still hold the state left by an
        // earlier instance.
        noteStatusToSave = 1
        arguments?.let {
            // getInt returns 0 for a missing key, so a missing id reads as a new note.
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
        }
        // Three launch paths. An empty widget starts a new, already pinned note. A widget carrying
        // a note fills the fields from the arguments' JSON. Otherwise a non-zero id loads the row
        // from the database.
        if (actionStart == Common.START_FRAGMENT_BY_WIDGET_EMPTY) {
            pinned = true
            noteStatusToSave = 1
        } else if (actionStart == Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE) {
            // getDataArguments sets pinned and noteStatusToSave itself and may unpin the note when
            // no widget matches.
            getDataArguments()
        } else {
            // Id 0 is a new note: nothing is loaded and the defaults set above stay in place.
            if (idNote != 0) {
                myNote = database.userDao().getNoteByID(idNote)
                myNote?.let {
                    loadDataView()
                }
            }

        }
        Log.d("listContent", listContent.size.toString())

        // The header and size views are filled only after loading, so they show either the loaded
        // note or the defaults.
        tvSize.text = "${textSize}sp"
        tvHeader.setTextColor(Color.parseColor(itemHeader.headerColor))
        tvHeader.text = itemHeader.value
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        // The header font follows the model's bold and italic flags, with the same four-way choice
        // used by the input buttons.
        val typeface = if (itemHeader.bold == 1) {
            if (itemHeader.italic == 1) {
                context?.resources?.getFont(R.font.roboto_bold_italic)!!
            } else {
                context?.resources?.getFont(R.font.roboto_bold)!!
            }
        } else {
            if (itemHeader.italic == 1) {
                context?.resources?.getFont(R.font.roboto_italic)!!
            } else
                context?.resources?.getFont(R.font.roboto_regular)!!
        }
        tvHeader.typeface = typeface
        // State 3 is reached here only when loadDataView loaded an existing row.
        if (noteStatusToSave == 3)
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)))
            }
        else
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black86)))

            }
        if (pinned)
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)))
            }
        else
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black86)))
            }
        // The adapter is created after loading so it starts with the loaded items, symbol,
        // checkbox flag, size and text color.
        noteListContentAdapter = context?.let {
            NoteListContentAdapter(it, listContent, this, sDotSymbol, showCheckBox, textSize, textColorContent)
        }!!


        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerViewContent.layoutManager = linearLayoutManager
        recyclerViewContent.adapter = noteListContentAdapter

        //widget


        layoutNoteContent.doOnLayout { view ->
            widthNote = view.width
            // doOnLayout runs once, after the first layout or immediately if layout already
            // happened. The measured size of the content area seeds the card size and the first
            // bitmaps.
            heightNote = view.height
            refreshLayout(widthNote, heightNote)
        }
        // Fires on every relayout of the content area, but rebuilds only when refreshLayout was
        // set by a bottom-sheet change. refreshLayout clears the flag, so the params it sets do
        // not cause another rebuild.
        layoutNoteContent.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val height = v.height
            val width = v.width
            Log.d("doOnLayout", "${height} addOnLayoutChangeListener $width")

            // height and width will non-zero
            if (height > 0 && width > 0 && refreshLayout) {
                refreshLayout(width, height)
            }
        }



        //manual icon animation
        context?.let {
            // First launch pulses the manual icon with frames of 500, 100, 100, 100 and 500 ms,
            // alternating the normal and larger icon. With isOneShot false the 1300 ms cycle
            // repeats until the manual is opened.
            val isFirstLaunched: Boolean = sharedPreferences.getBoolean("KEY_SFR_FIRST_LIST", true)
            if (isFirstLaunched) {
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
                manualAnimation.start()
                rootView.findViewById<ImageView>(R.id.img_manual).setImageDrawable(manualAnimation)
            } else {
                // After the manual has been opened once, KEY_SFR_FIRST_LIST is false and the icon
                // is static.
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_manual))
            }
        }

        //dialogs
        configDialogExit()
        // These run last because they use widthScreen, sharedPreferences and the bound views that
        // the steps above set up.
        configPopupManual()
        configHandleAnimationManual()
        configBTS()
    }

    //============================================================retrieve data from bundle=======================================


    private fun getDataArguments() {
        // get dữ liệu từ bundle
        pinned = true
        // Loads a note handed over by a widget. It starts as pinned with state 1, so the first
        // save inserts a row with the pin flag set.
        noteStatusToSave = 1
        arguments?.let {
            // A missing id defaults to the current time in seconds. For example, 1,234,567,890,123
            // ms becomes 1,234,567,890.
            idNote = it.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())
            widthNoteAppWidget =it.getInt("KEY_ARGUMENTS_MAX_WIDTH", 72)
            heightNoteAppWidget =it.getInt("KEY_ARGUMENTS_MAX_HEIGHT", 108)
            // The defaults give an empty password and name when the widget passed none.
            password = it.getString("KEY_ARGUMENTS_PASSWORD", "")
            reminiscentName = it.getString("KEY_ARGUMENT_NAME", "")
            // Without this key nothing below runs, so pinned stays true and the widget check is
            // skipped.
            it.getString("KEY_ARGUMENTS_CONTENT_JSON")?.let { json ->
                val jsonObject = JSONObject(json)
                // The getX calls throw JSONException when a key is missing; only "contrastColor"
                // is optional and falls back to a fully transparent "#00000000".
                textSize = jsonObject.getInt("textSize")
                sDotSymbol = jsonObject.getString("symbol")
                // indexOf gives -1 when the stored symbol is not in Common.LIST_SYMBOL.
                positionSymbolSelected = Common.LIST_SYMBOL.indexOf(sDotSymbol)
                val contentArray: JSONArray = jsonObject.getJSONArray("itemList")
                textColorContent = jsonObject.getString("textColorContent")
                typeBackground = jsonObject.getInt("typeBackground")
                background = jsonObject.getString("background")
                backgroundColorContent = jsonObject.getString("backgroundContent")
                borderColor = jsonObject.getString("borderColor")
                showCheckBox = jsonObject.getBoolean("showCheckBox")
                hexColorContrast = jsonObject.optString("contrastColor", "#00000000")
                val headerJson = jsonObject.getJSONObject("itemHeader")
                val value = headerJson.getString("value")
                val headerBold = headerJson.getInt("bold")
                val headerItalic = headerJson.getInt("italic")
                val headerColor = headerJson.getString("headerColor")
                itemHeader = NoteListContent.HeaderItem(value, headerBold, headerItalic, headerColor)
                // Items are appended to listContent in JSON order, each with its text, checked
                // state and bold/italic flags.
                if (contentArray.length() > 0) {
                    for (i in 0 until contentArray.length()) {
                        val dataJO = contentArray.getJSONObject(i)
                        listContent.add(NoteListContent.ContentItem(dataJO.getString("content"),
                            dataJO.getInt("checked"), dataJO.getInt("bold"), dataJO.getInt("italic")))
                    }
                }
                // unpin the note when no app widget carries its id
                context?.let { ctxt ->
                    val appWidgetManager = AppWidgetManager.getInstance(ctxt)
                    // Lists the ids of every widget placed from NoteListAppWidgetProvider.
                    val componentName = ComponentName(ctxt, NoteListAppWidgetProvider::class.java)
                    val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(componentName)
                    if (appWidgetIds.isNotEmpty()) {
                        // The loop stops at the first id equal to idNote. Reaching the last index
                        // without a match unpins the note in memory and in the row. For example,
                        // ids [5, 9] with idNote 7 unpin it at i = 1, while idNote 9 breaks there
                        // first.
                        for (i in 0 until appWidgetIds.size) {
                            if (idNote == appWidgetIds[i]) break
                            if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1) {
                                pinned = false
                                database.userDao().updatePinNoteById(idNote, 0)
                            }
                        }
                    } else {
                        // With no widgets placed at all, the note cannot be on one, so it is
                        // unpinned.
                        pinned = false
                        database.userDao().updatePinNoteById(idNote, 0)
                    }
                }
            }
        }
    }

    //============================================================retrieve data from database================================
    private fun loadDataView() {
        // A row read from the database is already stored, so the state starts at 3. myNote is
        // non-null here because config calls this only inside myNote?.let.
        noteStatusToSave = 3
        pinned = myNote!!.pin == 1
        timeCreate = myNote!!.timeSecondCreate
        widthNoteAppWidget =myNote!!.maxWidth
        heightNoteAppWidget =myNote!!.maxHeight
        password = myNote!!.password
        reminiscentName = myNote!!.name
        // The JSON is parsed with the same keys and fallback as getDataArguments, and the same
        // widget check follows.
        myNote!!.contentJson.let {
            val jsonObject = JSONObject(it)
            textSize = jsonObject.getInt("textSize")
            sDotSymbol = jsonObject.getString("symbol")
            positionSymbolSelected = Common.LIST_SYMBOL.indexOf(sDotSymbol)
            val contentArray: JSONArray = jsonObject.getJSONArray("itemList")
            textColorContent = jsonObject.getString("textColorContent")
            typeBackground = jsonObject.getInt("typeBackground")
            background = jsonObject.getString("background")
            backgroundColorContent = jsonObject.getString("backgroundContent")
            borderColor = jsonObject.getString("borderColor")
            showCheckBox = jsonObject.getBoolean("showCheckBox")
            hexColorContrast = jsonObject.optString("contrastColor", "#00000000")
            val headerJson = jsonObject.getJSONObject("itemHeader")
            val value = headerJson.getString("value")
            val headerBold = headerJson.getInt("bold")
            val headerItalic = headerJson.getInt("italic")
            val headerColor = headerJson.getString("headerColor")
            itemHeader = NoteListContent.HeaderItem(value, headerBold, headerItalic, headerColor)
            if (contentArray.length() > 0) {
                for (i in 0 until contentArray.length()) {
                    val dataJO = contentArray.getJSONObject(i)
                    listContent.add(NoteListContent.ContentItem(dataJO.getString("content"),
                        dataJO.getInt("checked"), dataJO.getInt("bold"), dataJO.getInt("italic")))
                }
            }
            // unpin the note when no app widget carries its id
            context?.let { ctxt ->
                val appWidgetManager = AppWidgetManager.getInstance(ctxt)
                val componentName = ComponentName(ctxt, NoteListAppWidgetProvider::class.java)
                val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(componentName)
                if (appWidgetIds.isNotEmpty()) {
                    for (i in 0 until appWidgetIds.size) {
                        // Same unpin rule as in getDataArguments: no matching widget id means the
                        // row's pin flag is written as 0.
                        if (idNote == appWidgetIds[i]) break
                        if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1) {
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


    }

    // Wires the toolbar, bottom sheet and option buttons to their actions.
    private fun action() {
        // Back with unsaved changes, that is any state other than 3, shows the exit dialog. A
        // saved note leaves straight away.
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            Common.hideSoftKeyboard(edtInput, context)
            if (noteStatusToSave != 3) {
                dialogExit.show()
            } else {
                activity?.let { activity ->
                    if (!AdManager.getInstanceAd().showAd(activity)) {
                        context?.let { context ->
                            Exiting.dialogRating(
                                context,
                                (widthScreen * 0.9).toInt(),
                                this@NoteListFragment,
                                this@NoteListFragment
                            )
                        }
                    }
                    // Replaces this screen with a new NotesFragment without adding a back-stack
                    // entry.
                    activity.supportFragmentManager.beginTransaction()
                        .setReorderingAllowed(true).replace(
                            R.id.fragment_container, NotesFragment::class.java,
                            null, null
                        ).commit()
                }
            }
        }
        // A tap on the header while another view is being edited first commits that edit. The
        // callback then clears txtTarget and clicks the header again, which takes the else branch
        // and opens the header for editing.
        tvHeader.setOnClickListener {
            if (txtTarget != null) {
                notifyItem(object : LayoutChangeListener {
                    override fun onLayoutChanged() {
                        txtTarget = null
                        tvHeader.performClick()
                    }
                })
            } else {
                // txtTarget is cleared before setText so the watcher writes nowhere. It is set to
                // the header only once edtInput holds the header text, with the cursor moved to
                // the end.
                txtTarget = null
                Log.d("showKeyboard", "0")
                edtInput.setText("")
                edtInput.setText(tvHeader.text)
                edtInput.setSelection(edtInput.text.length)
                txtTarget = tvHeader
                activity?.let { Common.showKeyboard(it, edtInput) }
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
                // Loads the header's bold and italic flags into the caches. The check flag is 0
                // because the header has no checkbox.
                configKeyBoardNoteBeforeShow(itemHeader.bold, itemHeader.italic, 0)
            }
        }
        // Opening the symbol editor marks its hint as seen, so configPopupManual moves on to the
        // next hint on the following launch.
        imgTypeSymbol.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_SYMBOLS_MANUAL_2", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SYMBOLS_MANUAL_2", true).apply()
            }
            val bundle = Bundle()
            bundle.putInt("KEY_ARGUMENT_POSITION_SYMBOL_SELECTED", positionSymbolSelected)
            bundle.putBoolean("KEY_ARGUMENT_SHOW_CHECK_BOX", showCheckBox)
            val fragment = SymbolFragment()
            fragment.arguments = bundle
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, fragment)
                .commit()
        }
        // The first tap on save marks the save hint as seen, cancels its pending start and hides
        // it if it is running. saveNote then does nothing when the note is already saved.
        imgSave.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_SAVE_MANUAL", true).apply()

                handlerSave.removeCallbacksAndMessages(null)
                if (lottieAnimationSave.isAnimating) {
                    lottieAnimationSave.pauseAnimation()
                    lottieAnimationSave.visibility = View.GONE
                }
            }

            saveNote()
        }
        // Opens the text size editor with the current size and the screen width.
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
        // The first tap on pin marks its hint as seen and stops it. A pin request is made only for
        // a note that is not pinned yet; on a pinned note the tap does nothing further.
        imgPinNote.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
                sharedPreferences.edit().putBoolean("KEY_SFR_PIN_MANUAL", true).apply()

                handlerPin.removeCallbacksAndMessages(null)
                if (lottieAnimationPin.isAnimating) {
                    lottieAnimationPin.pauseAnimation()
                    lottieAnimationPin.visibility = View.GONE
                }
            }
            if (!pinned) {
                // The current in-memory state, including unsaved edits, is serialized for the
                // widget.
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
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val myProvider =
                        ComponentName(context, NoteListAppWidgetProvider::class.java)
                    // Asks the launcher to place a widget when it supports pinning. Otherwise, or
                    // when requestPinAppWidget returns false, a tutorial dialog explains how to
                    // add the widget by hand.
                    if (appWidgetManager.isRequestPinAppWidgetSupported) {
                        // The creation time is replaced with the moment of the request, in
                        // seconds, before it is passed along.
                        timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                        val pinnedWidgetCallbackIntent = WidgetPinnedReceiver.getPendingIntent(
                            context,
                            idNote,
                            listContentNote,
                            Common.LIST_WIDGET_TYPE,
                            noteStatusToSave,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )

                        // Keeps the same values as the callback intent in Utils.cachePinWidget.
                        Utils.cachePinWidget =
                            Utils.CachePinWidget(
                                idNote,
                                listContentNote,
                                Common.LIST_WIDGET_TYPE,
                                noteStatusToSave,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password,
                                reminiscentName
                            )

                        val success = appWidgetManager.requestPinAppWidget(
                            myProvider,
                            Bundle(),
                            pinnedWidgetCallbackIntent
                        )
                        if (!success) Common.dialogTutorialPin(context, widthScreen)
                    } else Common.dialogTutorialPin(context, widthScreen)
                }
            }
        }
        // Opens the list of appearance editors and marks the color hint as seen.
        imgSetColor.setOnClickListener {
            if (!sharedPreferences.getBoolean("KEY_SFR_COLOR_MANUAL_1", false))
                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
            val fragment = CustomUiBTSListFragment()
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_bts, fragment)
                .commit()
        }
        // Flips between light and dark and repaints the toolbar.
        rootView.findViewById<ImageView>(R.id.img_light).setOnClickListener {
            lightMode = !lightMode
            setModeTheme()
        }
        rootView.findViewById<ImageView>(R.id.img_lock).setOnClickListener {
            // Non-VIP users go through the upgrade dialog, whose OK opens VIPFragment.
            if (MainActivity.isVip)
                // Builds a new password dialog on every tap.
                configDialogPass()
            else {
                context?.let { context ->
                    Common.dialogGoToVIP(
                        context,
                        widthScreen,
                        0
                    ) {
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.fragment_container, VIPFragment())
                            ?.addToBackStack(null)
                            ?.commit()
                    }
                }
            }
        }
        // Opening the manual clears the first-launch flag and stops the pulsing icon. The dialog
        // is 90% of the screen width wide and 140% of it tall; for example, 1080 px gives
        // 972x1512.
        rootView.findViewById<ImageView>(R.id.img_manual).setOnClickListener {
            context?.let { context ->
                sharedPreferences.edit().putBoolean("KEY_SFR_FIRST_LIST", false).apply()
                if (manualAnimation.isRunning) manualAnimation.stop()
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_manual_list)
                dialog.window?.setLayout(
                    (widthScreen * 0.9).toInt(),
                    (widthScreen * 1.4).toInt()
                )
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.findViewById<TextView>(R.id.txt_cancel).setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
        // An empty listener makes the blur layer consume taps, so views under the hint overlay do
        // not receive them.
        rootView.findViewById<View>(R.id.view_blur).setOnClickListener { /* consume */ }
        // Tapping outside the expanded sheet hides it, and the sheet callback then restores the
        // content area.
        viewOutSideBottomSheet.setOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Takes effect once onKeyboardVisibilityChanged has made this layout clickable.
        rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist)
            .setOnClickListener { Common.hideSoftKeyboard(edtInput, context) }
    }

    private fun configBTS() {
        // Hideable with the collapsed state skipped, so the sheet moves only between hidden and
        // expanded, starting hidden.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBTS)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                context?.let { context ->
                    when (newState) {
                        // On hide, the content area gets back its full size with a 16dp bottom
                        // margin, and refreshLayout is set so the layout-change listener refits
                        // the card.
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            this@NoteListFragment.refreshLayout = true
                            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            params.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
                            params.addRule(RelativeLayout.ABOVE, R.id.layout_setting_note)
                            params.bottomMargin = Common.dpToPx(16f, context)
                            layoutNoteContent.layoutParams = params
                            viewOutSideBottomSheet.visibility = View.GONE
                            Log.d("testHeight", bottomSheet.height.toString())
                        }
                        // The outside layer is shown only while the sheet is expanded, so a tap
                        // outside can close it.
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            viewOutSideBottomSheet.visibility = View.VISIBLE
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * Loads the style of the view about to be edited into the caches and tints the bold and italic
     * buttons to match. notifyItem later builds the committed item from these caches.
     */
    internal fun configKeyBoardNoteBeforeShow(bold: Int, italic: Int, check: Int) {
        boldCache = bold
        italicCache = italic
        checkBoxCache = check

        if (boldCache == 1) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgBold,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            R.color.colorPrimary
                        )
                    )
                )
            }

        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgBold,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            R.color.black86
                        )
                    )
                )
            }
        }
        if (italicCache == 1) {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgItalic,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            it,
                            R.color.colorPrimary
                        )
                    )
                )
            }
        } else {
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgItalic,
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

    /**
     * Commits the edit in txtTarget to the model. With nothing being edited it only runs the
     * listener. A header edit is written into itemHeader and the listener runs at once; an item
     * edit replaces listContent[positionItemSelected], and the listener waits for the
     * RecyclerView's next global layout so it sees the rebound views.
     */
    private fun notifyItem(listener: LayoutChangeListener?) {
        if (txtTarget == null) {
            listener?.onLayoutChanged()
            return
        }
        // An edit moves the note status from 3 back to 2
        if (noteStatusToSave == 3)
            noteStatusToSave = 2
        // The save button is grayed on every commit, including for a new note still in state 1.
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
        if (txtTarget == tvHeader) {
            // The header value and flags come from the caches and the target view before
            // resetCacheEditText wipes them.
            itemHeader.value = txtTarget!!.text.toString()
            itemHeader.bold = boldCache
            itemHeader.italic = italicCache
            Utils.LogD("checkInpout: ${edtInput.text}")
            tvHeader.text = edtInput.text.toString()

            // Four-way font choice from the committed flags. A bold+italic edit, for example,
            // gives roboto_bold_italic.
            tvHeader.typeface = if (boldCache == 1) {
                if (italicCache == 1){
                    context?.let { ResourcesCompat.getFont(it, R.font.roboto_bold_italic) }!!
                }else context?.let { ResourcesCompat.getFont(it, R.font.roboto_bold) }!!
            } else if (italicCache == 1) {
                context?.let { ResourcesCompat.getFont(it, R.font.roboto_italic) }!!
            } else {
                context?.let { ResourcesCompat.getFont(it, R.font.roboto_regular) }!!
            }
            resetCacheEditText()
            listener?.onLayoutChanged()
            return
        }
        //check viewTreeObserver
        if (listener != null) {
            // One-shot listener: it removes itself after its first call, so the callback runs
            // once, after resetAdapter has rebound the list.
            recyclerViewContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    resetCacheEditText()
                    listener.onLayoutChanged()
                    recyclerViewContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // The item must be built before resetCacheEditText, which sets txtTarget to null and the
        // caches to -1. With a listener, the reset is deferred to the layout callback.
        val item = NoteListContent.ContentItem(
                txtTarget?.text.toString(),
                checkBoxCache,
                boldCache,
                italicCache
        )
        if (listener == null) resetCacheEditText()
        // positionItemSelected must still be a valid index in listContent.
        listContent[positionItemSelected] = item
        noteListContentAdapter.resetAdapter(positionItemSelected)
    }

    /**
     * Marks that nothing is being edited: no target and every cache at -1. txtTarget is cleared
     * before edtInput is emptied, so the emptied field does not blank the view just committed.
     */
    private fun resetCacheEditText() {
        txtTarget = null
        boldCache = -1
        italicCache = -1
        checkBoxCache = -1
        Log.d("showKeyboard", "0")

        edtInput.setText("")
    }

    private fun configDialogExit() {

        // A new dialog is created for every setup and stored in the shared companion field.
        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        dialogExit.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtExit: TextView = dialogExit.findViewById(R.id.txt_exit)
        // Leaves without saving: an ad may be shown, then the note list replaces this screen.
        txtExit.setOnClickListener {
            activity?.let { AdManager.getInstanceAd().showAd(it) }
            activity?.supportFragmentManager?.
            beginTransaction()?.setReorderingAllowed(true)?.replace<NotesFragment>(R.id.fragment_container)?.commit()
            dialogExit.dismiss()
        }

        val txtSave : TextView = dialogExit.findViewById(R.id.txt_save)
        // Saves first, then shows an ad or, when the activity exists but no ad was shown, the
        // rating dialog. Then it returns to the note list.
        txtSave.setOnClickListener {
            saveNote()
            if (activity?.let { AdManager.getInstanceAd().showAd(it) } == false) {
                context?.let { context -> Exiting.dialogRating(context, (widthScreen * 0.9).toInt(),this, this) }
            }
            activity?.supportFragmentManager?.
            beginTransaction()?.setReorderingAllowed(true)?.replace<NotesFragment>(R.id.fragment_container)?.commit()
            dialogExit.dismiss()
        }
    }

    /**
     * Writes the note to the database according to noteStatusToSave, then shows a toast and marks
     * the note saved. In state 3 nothing happens. State 1 inserts a new row and state 2 updates
     * the existing one; widgets are refreshed when the note is widget-backed.
     */
    private fun saveNote() {
        var toastMessage: CharSequence? = null
        if (noteStatusToSave != 3) {
            // The whole note is serialized as one JSON string, the same string the loaders parse
            // back.
            val sNoteContent = Common.objectNoteListToString(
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
            // Times are epoch seconds from the current millis; for example, 1,234,567,890,123 ms
            // gives 1,234,567,890, which is used both as creation and modification time.
            if (noteStatusToSave == 1) {   // Note mới
                Log.d("sNoteContent", sNoteContent)
                // Update database
                timeCreate =
                    (Calendar.getInstance().timeInMillis / 1000).toInt()
                // A note opened from a widget keeps its id, or takes the creation time when the id
                // is 0. It is inserted with its pin flag and the widgets are redrawn.
                if (actionStart == Common.START_FRAGMENT_BY_WIDGET_EMPTY || actionStart == Common.KEY_INTENT_ACTION_START_FRAGMENT_WITH_NOTE_AVAILABLE) {
                    if (idNote == 0) {
                        idNote = timeCreate
                    }
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            sNoteContent,
                            Common.LIST_WIDGET_TYPE,
                            if (pinned) 1 else 0,
                            timeCreate,
                            timeCreate,
                            72,
                            108,
                            password,
                            reminiscentName
                        )
                    )
                    // Cập nhật widget
                    context?.let { NoteListAppWidgetProvider.updateWidgets(it) }
                } else {
                    // Any other new note gets the creation time as its id and is inserted
                    // unpinned.
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            sNoteContent,
                            Common.LIST_WIDGET_TYPE,
                            0,
                            timeCreate,
                            timeCreate,
                            72,
                            108,
                            password,
                            reminiscentName
                        )
                    )
                }
                toastMessage = context?.resources?.getString(R.string.saved)
            } else {
                val timeModified =
                    (Calendar.getInstance().timeInMillis / 1000).toInt()
                // An update always writes the current pin flag. Widgets are redrawn only for a
                // pinned note, since only that one can be shown on one.
                if (pinned) {
                    database.userDao().updateNoteById(
                        idNote,
                        sNoteContent,
                        1,
                        timeModified,
                        reminiscentName,
                        password
                    )
                    context?.let { NoteListAppWidgetProvider.updateWidgets(it) }
                } else {
                    database.userDao().updateNoteById(
                        idNote,
                        sNoteContent,
                        0,
                        timeModified,
                        reminiscentName,
                        password
                    )
                }
                toastMessage = context?.resources?.getText(R.string.saved_change)
            }

            // The toast is "saved" for an insert and "saved_change" for an update.
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()

            // Chuyển trạng thái đã lưu
            noteStatusToSave = 3

            // Update hiệu ứng nút save
            if (context != null) {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.colorPrimary
                        )
                    )
                )
            }
        }
    }

    /**
     * Repaints the toolbar for lightMode: the bulb icon, the tints of the back, bulb and manual
     * icons, the title color and the root background. Common then applies the matching theme to
     * the activity.
     */
    private fun setModeTheme() {
        if (lightMode) {
            rootView.findViewById<ImageView>(R.id.img_light)
                .setImageResource(R.drawable.ic_lightbulb_outline)
            if (context != null) {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_back),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_light),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_manual),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                rootView.findViewById<TextView>(R.id.txt_title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.black86
                    )
                )
                rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.backgroundMain
                        )
                    )
                Common.setLightTheme(activity as Activity, context!!)
            }

        } else {
            rootView.findViewById<ImageView>(R.id.img_light)
                .setImageResource(R.drawable.ic_lightbulb)
            if (context != null) {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_back),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_light),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_manual),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                rootView.findViewById<TextView>(R.id.txt_title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.white
                    )
                )
                rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.backgroundNight
                        )
                    )
                Common.setDarkTheme(activity as Activity, context!!)
            }
        }

    }

    /**
     * Shows one first-run hint per launch: the first of the color, symbol and size keys not yet
     * set in preferences. The chosen button gets a looping Lottie animation and a 176dp popup
     * placed above it. When the button has not been laid out yet, the popup waits for its first
     * layout change so the button's size is known.
     */
    private fun configPopupManual() {
        val arrayManualString = arrayOf("KEY_SFR_COLOR_MANUAL_1",
                "KEY_SFR_SYMBOLS_MANUAL_2", "KEY_SFR_SIZE_MANUAL_3")
        // Put first action in manual
        for (i in arrayManualString.indices) {
            // Keys are checked in array order, so the symbol hint can appear only after the color
            // hint has been seen.
            if (!sharedPreferences.getBoolean(arrayManualString[i], false)) {
                manualAction = arrayManualString[i]
                break
            }
        }
        when(manualAction) {
            "KEY_SFR_COLOR_MANUAL_1" -> {
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationColor.visibility = View.VISIBLE
                // animation manual
                lottieAnimationColor.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationColor.setSpeed(1f)
                lottieAnimationColor.playAnimation()
                lottieAnimationColor.repeatMode = LottieDrawable.RESTART
                lottieAnimationColor.repeatCount = LottieDrawable.INFINITE
                // do popup manual
                if (!ViewCompat.isLaidOut(imgSetColor) || imgSetColor.isLayoutRequested) {
                    imgSetColor.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            imgSetColor.removeOnLayoutChangeListener(this)
                            val context = this@NoteListFragment.context
                            if (context != null) {
                                val params = RelativeLayout.LayoutParams(v.width, v.height)
                                lottieAnimationColor.layoutParams = params
                                val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                                dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.color_manual)
                                dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                                val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                                // The arrow sits on the popup's left side, half a button width in,
                                // which points it at the center of the left-aligned color button.
                                paramArrow.marginStart = v.width / 2
                                paramArrow.addRule(RelativeLayout.ALIGN_PARENT_START)
                                paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                                val paramsPopup = RelativeLayout.LayoutParams(v.width, v.height)
                                paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                paramsPopup.topMargin = 4
                                dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                                popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                // showAsDropDown places the popup below the anchor. A y offset of
                                // -(button height + 130dp) lifts it above the button; for example,
                                // a 96 px button at density 2 gives -(96 + 260) = -356 px.
                                popupWindow.showAsDropDown(imgSetColor, 0, -v.height - dpToPx(130F, context))
                                popupWindow.setOnDismissListener(ColorManualDismissListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.view_click).setOnClickListener(ColorManualViewClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(ColorManualTextClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(ColorManualImageClickListener(this@NoteListFragment))
                            }
                        }
                    })
                }
                else {
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(imgSetColor.width, imgSetColor.height)
                        lottieAnimationColor.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.color_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        // Same layout as the branch above, using the button's current size
                        // directly because it is already laid out.
                        paramArrow.marginStart = imgSetColor.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_START)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(imgSetColor.width, imgSetColor.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(imgSetColor, 0, -imgSetColor.height - dpToPx(130F, context))
                        popupWindow.setOnDismissListener(ColorManualDismissListener(this))
                        dropView.findViewById<View>(R.id.view_click).setOnClickListener(ColorManualViewClickListener(this))
                        dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(ColorManualTextClickListener(this))
                        dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(ColorManualImageClickListener(this))
                    }
                }
            }
            "KEY_SFR_SYMBOLS_MANUAL_2" -> {
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationSymbols.visibility = View.VISIBLE
                //animation manual
                lottieAnimationSymbols.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationSymbols.setSpeed(1f)
                lottieAnimationSymbols.playAnimation()
                lottieAnimationSymbols.repeatMode = LottieDrawable.RESTART
                lottieAnimationSymbols.repeatCount = LottieDrawable.INFINITE
                // do popup manual
                if (!ViewCompat.isLaidOut(imgTypeSymbol) || imgTypeSymbol.isLayoutRequested) {
                    imgTypeSymbol.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            imgTypeSymbol.removeOnLayoutChangeListener(this)
                            val context = this@NoteListFragment.context
                            if (context != null){
                                val params = RelativeLayout.LayoutParams(v.width, v.height)
                                lottieAnimationSymbols.layoutParams = params
                                val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                                dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.symbols_manual)
                                dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.symbolPopupManual)
                                val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                                // For the symbol hint the arrow and tap area are aligned to the
                                // popup's right edge, since the x offset below lines the popup's
                                // right edge up with the button's.
                                paramArrow.marginEnd = v.width / 2
                                paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
                                paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                                val paramsPopup = RelativeLayout.LayoutParams(v.width, v.height)
                                paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                                paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                paramsPopup.topMargin = 4
                                dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                                popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                // x offset = button width - popup width. For example, a 352 px
                                // popup (176dp at density 2) over a 96 px button gives -256 px, so
                                // both right edges line up.
                                popupWindow.showAsDropDown(imgTypeSymbol, -dpToPx(176f, context) + v.width , -v.height - dpToPx(130F, context))
                                popupWindow.setOnDismissListener(SymbolManualDismissListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.view_click).setOnClickListener(SymbolManualViewClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(SymbolManualImageClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(SymbolManualTextClickListener(this@NoteListFragment))
                            }
                        }
                    })
                }
                else {
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(imgTypeSymbol.width, imgTypeSymbol.height)
                        lottieAnimationSymbols.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.symbols_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.symbolPopupManual)
                        val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        paramArrow.marginEnd = imgTypeSymbol.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(imgTypeSymbol.width, imgTypeSymbol.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(imgTypeSymbol, -dpToPx(176f, context) + imgTypeSymbol.width, -imgTypeSymbol.height - dpToPx(130F, context))
                        popupWindow.setOnDismissListener(SymbolManualDismissListener(this))
                        dropView.findViewById<View>(R.id.view_click).setOnClickListener(SymbolManualViewClickListener(this))
                        dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(SymbolManualImageClickListener(this))
                        dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(SymbolManualTextClickListener(this))
                    }
                }
            }
            "KEY_SFR_SIZE_MANUAL_3" -> {
                // The size hint uses the same right-aligned layout as the symbol hint, anchored to
                // tvSize.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationTextSize.visibility = View.VISIBLE
                //animation manual
                lottieAnimationTextSize.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTextSize.setSpeed(1f)
                lottieAnimationTextSize.playAnimation()
                lottieAnimationTextSize.repeatMode = LottieDrawable.RESTART
                lottieAnimationTextSize.repeatCount = LottieDrawable.INFINITE
                // do popup manual
                if (!ViewCompat.isLaidOut(tvSize) || tvSize.isLayoutRequested) {
                    tvSize.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            tvSize.removeOnLayoutChangeListener(this)
                            val context = this@NoteListFragment.context
                            if (context != null) {
                                val params = RelativeLayout.LayoutParams(v.width, v.height)
                                lottieAnimationTextSize.layoutParams = params
                                val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                                dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.textsize_manual)
                                dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.textSizePopupManual)
                                val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                                paramArrow.marginEnd = v.width / 2
                                paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
                                paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                                val paramsPopup = RelativeLayout.LayoutParams(v.width, v.height)
                                paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                                paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                paramsPopup.topMargin = 4
                                dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                                popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                // Same right-edge alignment: tvSize's width minus the 176dp popup
                                // width.
                                popupWindow.showAsDropDown(tvSize, -dpToPx(176f, context) + v.width, -v.height - dpToPx(130F, context))
                                popupWindow.setOnDismissListener(TextSizePopupDismissListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.view_click).setOnClickListener(OpenTextSizeClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(OpenTextSizeClickListener2(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(OpenTextSizeClickListener3(this@NoteListFragment))
                            }
                        }
                    })
                }
                else {
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(tvSize.width, tvSize.height)
                        lottieAnimationTextSize.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.textsize_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.textSizePopupManual)
                        val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        paramArrow.marginEnd = tvSize.width / 2
                        paramArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                        val paramsPopup = RelativeLayout.LayoutParams(tvSize.width, tvSize.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(tvSize, -dpToPx(176f, context) + tvSize.width, -tvSize.height - dpToPx(130F, context))
                        popupWindow.setOnDismissListener(TextSizePopupDismissListener(this))
                        dropView.findViewById<View>(R.id.view_click).setOnClickListener(OpenTextSizeClickListener(this))
                        dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(OpenTextSizeClickListener2(this))
                        dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(OpenTextSizeClickListener3(this))
                    }
                }
            }
        }
    }

    /**
     * Schedules the pin hint when it has not been seen yet; otherwise, the save hint when that has
     * not been seen. Each starts after Common.TIME_DELAY_ANIMATION. The pin and save taps and
     * onStop cancel the pending callback.
     */
    private fun configHandleAnimationManual() {
        if (!sharedPreferences.getBoolean("KEY_SFR_PIN_MANUAL", false)) {
            handlerPin.postDelayed({
                // pinned is read when the callback runs, not when it is posted, so pinning within
                // that minute stops the hint.
                if (!pinned) {
                    // The hint animation is sized to the pin button once that button has a layout.
                    lottieAnimationPin.visibility = View.VISIBLE
                    lottieAnimationPin.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationPin.speed = 1.0f
                    lottieAnimationPin.playAnimation()
                    lottieAnimationPin.repeatMode = LottieDrawable.RESTART
                    lottieAnimationPin.repeatCount = LottieDrawable.INFINITE
                    /* Set size */
                    imgPinNote.doOnLayout {
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationPin.layoutParams = params
                    }
                }
            }, Common.TIME_DELAY_ANIMATION)
        } else if (!sharedPreferences.getBoolean("KEY_SFR_SAVE_MANUAL", false)) {
            handlerSave.postDelayed({
                // The save hint starts only if the note is still unsaved when the delay ends.
                if (noteStatusToSave != 3) {
                    lottieAnimationSave.visibility = View.VISIBLE
                    lottieAnimationSave.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    lottieAnimationSave.speed = 1.0f
                    lottieAnimationSave.playAnimation()
                    lottieAnimationSave.repeatMode = LottieDrawable.RESTART
                    lottieAnimationSave.repeatCount = LottieDrawable.INFINITE
                    /* Set size */
                    imgSave.doOnLayout {
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationSave.layoutParams = params
                    }
                }
            }, Common.TIME_DELAY_ANIMATION)
        }
    }

    /**
     * Builds and shows the dialog for setting the note's password and reminder name.
     */
    private fun configDialogPass() {
        // Each call inflates a new dialog and rebinds every lateinit dialog view. The name and
        // both password fields are prefilled from the current values, and the hint under the name
        // is shown only while the name is empty.
        context?.let { ct ->
            dialogSetPass = Dialog(ct)
            dialogSetPass.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSetPass.setContentView(R.layout.dialog_set_note_pass)

            dialogSetPass.window?.setLayout(
                                   (widthScreen * 0.9).toInt(),
                                   ViewGroup.LayoutParams.WRAP_CONTENT)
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
            tvDetailNameNote.text = (
                    if (reminiscentName.isEmpty()) context?.getString(R.string.detailNamePass)
                    else ""
                    )


            // Switches the new-password field between masked and plain text, swaps the eye icon,
            // and hides the keyboard and focus so the change takes effect without a caret jump.
            imgEyeNewPass.setOnClickListener {
                if (showNewPass) {
                    showNewPass = false
                    imgEyeNewPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtNewPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showNewPass = true
                    imgEyeNewPass.setImageResource(R.drawable.ic_eye)
                    edtNewPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtNewPass, context)
                edtNewPass.clearFocus()
            }
            imgEyeConfirmPass.setOnClickListener {
                if (showConfirmPass) {
                    showConfirmPass = false
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_invisible_eye)
                    edtConfirmPass.transformationMethod = PasswordTransformationMethod()
                } else {
                    showConfirmPass = true
                    imgEyeConfirmPass.setImageResource(R.drawable.ic_eye)
                    edtConfirmPass.transformationMethod = HideReturnsTransformationMethod()
                }
                Common.hideSoftKeyboard(edtConfirmPass, context)
                edtConfirmPass.clearFocus()
            }
            tvCancelPassword.setOnClickListener {
                dialogSetPass.dismiss()
            }
            // Keeps the name hint in step with the field: the hint shows only while the field is
            // empty.
            edtNameNote.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        tvDetailNameNote.text = (
                                if (it.isEmpty()) context?.getString(R.string.detailNamePass)
                                else ""
                                )
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            tvOkPassword.setOnClickListener {
                // When the two fields differ, the error is shown and the dialog stays open. Two
                // empty fields count as a match, which clears the password.
                if (edtNewPass.text.toString() != edtConfirmPass.text.toString()){
                    tvDetailConfirmPass.text = (
                            context?.getText(R.string.incorrectPassConfirm)
                            )
                } else {
                    // The name is taken whenever the passwords match, including when the password
                    // is being cleared.
                    reminiscentName = edtNameNote.text.toString()
                    if (edtNewPass.text.isEmpty()){
                        password =  ""
                        dialogSetPass.dismiss()
                        context?.let {
                            Toast.makeText(
                                it,
                                it.getString(R.string.notUsingPass), Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        password = edtNewPass.text.toString()
                        dialogSetPass.dismiss()
                        context?.let {
                            Toast.makeText(
                                it,
                                it.getString(R.string.passCreated), Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    tvDetailConfirmPass.text = ""
                    // A password or name change marks a saved note as edited and grays the save
                    // button; the new values are stored only on the next save.
                    if(noteStatusToSave == 3) noteStatusToSave = 2
                    context?.let {
                        ImageViewCompat.setImageTintList(
                            imgSave,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    it, R.color.black86
                                )
                            )
                        )
                    }
                }
            }
            dialogSetPass.show()
        }
    }

    // Flag save item note list
    override fun onDataSaveChange() {
        // Called when the adapter reports an item change. It marks a saved note as edited and
        // grays the save button.
        Log.d("onDataSaveChange", "success")
        if (noteStatusToSave == 3) {
            noteStatusToSave = 2
        }
        context?.let {
            ImageViewCompat.setImageTintList(
                imgSave,
                ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
            )
        }
    }

    /** handle event click add btn item note */
    override fun onClickAddItemNoteList(position: Int) {
        // Appends an empty, unchecked, plain item and rebinds from position. After the next layout
        // it scrolls to the end and opens position for editing, once.
        var contentItem = NoteListContent.ContentItem("", 0, 0, 0)
        listContent.add(contentItem)

        noteListContentAdapter.resetAdapter(position)
        recyclerViewContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (listContent.size > 0) {
                    // listContent.size is one past the last index; for example, 5 items give
                    // position 5.
                    recyclerViewContent.scrollToPosition(listContent.size)
                }
                selectItemEdit(position)
                recyclerViewContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /** Handle click item note */
    override fun onClickItemNoteList(position: Int) {
        // Starts editing the tapped item, committing any edit in progress first.
        selectItemEdit(position)
    }

    /** select item to edit and configKeyBoard Input */
    private fun selectItemEdit(position: Int) {
        // With no edit pending, editing starts at once. Otherwise notifyItem commits the old edit
        // and the new one starts in its callback, after the list has rebound.
        if (txtTarget == null) {
            var txtView = noteListContentAdapter.getViewCache(position)
            // getViewCache can return null for a view the adapter has not cached; the tap then
            // does nothing.
            if (txtView != null) {
                // Runs while txtTarget is still null, so loading the text into edtInput does not
                // write into another view.
                edtInput.setText("")
                edtInput.setText(txtView.text)
                edtInput.setSelection(edtInput.getText().length)
                txtTarget = txtView
                activity?.let { Common.showKeyboard(it, edtInput) }
                positionItemSelected = position
                configKeyBoardNoteBeforeShow(
                    listContent[position].bold,
                    listContent[position].italic,
                    listContent[position].checked
                )
            }
        } else {

            notifyItem(object : LayoutChangeListener {
                override fun onLayoutChanged() {
                    var txtView = noteListContentAdapter.getViewCache(position)
                    if (txtView != null) {
                        edtInput.setText("")
                        edtInput.setText(txtView.text)
                        edtInput.setSelection(edtInput.getText().length)
                        txtTarget = txtView
                        activity?.let { Common.showKeyboard(it, edtInput) }
                        positionItemSelected = position
                        configKeyBoardNoteBeforeShow(
                            listContent[position].bold,
                            listContent[position].italic,
                            listContent[position].checked
                        )
                    }
                }
            })
        }
    }

    /**
     * Hides the keyboard and shows a delete dialog near the pressed view, offset by 10 px right
     * and 24 px down from its screen position. The bounds check guards against a position that no
     * longer exists when the user confirms.
     */
    override fun onLongClickItem(position: Int, viewClick: View) {
        // show dialog delete item note list
        val location = IntArray(2)
        viewClick.getLocationOnScreen(location)
        context?.let {
            Common.hideSoftKeyboard(edtInput, it)
            Common.showDialogDeleteItemNote(it, (location[0] + 10), (location[1] + 24)) {
                if (position < listContent.size) {
                    listContent.removeAt(position)
                    noteListContentAdapter.resetAdapter()
                }
            }
        }
    }

    /** Change status checked for item note */
    override fun onChangeChecked(position: Int) {

        // A pending edit is committed first so the toggle applies to the current model. The check
        // then flips between 0 and 1 and that row is rebound.
        notifyItem(object : LayoutChangeListener {
            override fun onLayoutChanged() {
                if (listContent[position].checked == 1) {
                    listContent[position].checked = 0
                } else {
                    listContent[position].checked = 1
                }
                noteListContentAdapter.resetAdapter(position)
            }
        })
    }

    override fun onExitApp() {
    }

    /**
     * Cancels any pending hint start so it cannot run after the fragment has stopped.
     */
    override fun onStop() {
        handlerPin.removeCallbacksAndMessages(null)
        handlerSave.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int) {
    }

    override fun eventEditSizeTableObject(row: Int, column: Int, line: Int) {
    }

    override fun eventTypeCellObject(type: Int) {
    }

    /** Resize the note views to fit the content area and redraw their backgrounds */
    private fun refreshLayout(widthContent: Int, heightContent: Int) {
        // Cleared first, so the layout change caused by the params below does not start another
        // pass.
        refreshLayout = false
        if (widthContent > heightContent) {
            heightNote = heightContent
            widthNote = heightNote * 2 / 3
        } else {
            heightNote = widthContent
            widthNote = heightNote * 2 / 3
        }
        val params = RelativeLayout.LayoutParams(widthNote, heightNote)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        val paramsContent = RelativeLayout.LayoutParams((widthNote * 0.9).toInt(), (heightNote * 0.9).toInt())
        paramsContent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        layoutParent.layoutParams = paramsContent
        imgBgNote.layoutParams = params
        viewContrast.layoutParams = params
        context?.let {
            // typeBackground 1 draws the stored color; any other value loads the asset under
            // background_notelist/ at the card size.
            if (typeBackground == 1) {
                imgBgNote.setImageBitmap(
                    Common.createBitmapBackgroundRadiusResize(it, background, widthNote, heightNote)
                )
            } else {
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it, "background_notelist/" + background,
                        widthNote, heightNote
                    )
                )
            }

            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(Color.parseColor(hexColorContrast))
            drawable.cornerRadius = min(widthNote, heightNote) / 20.0f
            viewContrast.background = drawable

            // The content panel is redrawn at 90% of the card with its fill and border colors,
            // matching the size of layoutParent.
            imgBackgroundContent.setImageBitmap(
                Common.createBitmapBackgroundContentNoteList(
                    it,
                    backgroundColorContent, borderColor,
                    (widthNote * 0.9).toInt(), (heightNote * 0.9).toInt()
                )
            )
        }
    }
}
