package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.ClickAdListener
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.ui.fragments.bts.BackgroundBTSFragment
import com.solladex.notebook.ui.fragments.bts.BackgroundContrastFragment
import com.solladex.notebook.ui.fragments.bts.CustomColorFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import java.util.Calendar

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {
    lateinit var popupWindow: PopupWindow
    lateinit var txtTarget: TextView
    lateinit var tvHeader: TextView
    lateinit var imgBold: ImageView
    lateinit var imgItalic: ImageView
    lateinit var itemHeader: NoteListContent.HeaderItem
    var textSize: Int = 12
    lateinit var sharedPreferences: SharedPreferences
    private lateinit var imgSetColor: ImageView
    private lateinit var viewContrast: View
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var viewOutSideBottomSheet: View
    var positionSymbolSelected: Int = 0
    var showCheckBox = false
    var widthScreen = 0
    lateinit var edtInput: EditText

    private lateinit var imgPinNote: ImageView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var noteListContentAdapter: NoteListContentAdapter
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    private lateinit var layoutAction: HorizontalScrollView
    private var idNote = 0
    private lateinit var edtNameNote: EditText
    private lateinit var tvDetailNameNote: TextView
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var layoutBTS: RelativeLayout
    private lateinit var imgSave: ImageView
    private var actionStart = 0
    private var boldCache = 0
    private var italicCache = 0
    private var checkBoxCache = 0
    private var timeCreate = 0
    private var positionItemSelected = 0
    private lateinit var recyclerViewContent: RecyclerView
    /**
     * This starts at 2 to match the default image path below. eventColorObject sets it to 1 when a
     * color is chosen.
     */
    private var typeBackground = 2
    private var background = "basic/cute/cute_free_6.webp" // mã màu hoặc url image
    private lateinit var imgBackgroundContent: ImageView
    /**
     * Colors are kept as #AARRGGBB strings and passed to Color.parseColor and the bitmap builders.
     */
    private var backgroundColorContent = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    private var textColorContent = "#FF000000"
    /**
     * An alpha of 00 makes the default contrast layer fully transparent.
     */
    private var hexColorContrast = "#00FFFFFF"
    /**
     * The default symbol is the first entry of Common.LIST_SYMBOL, so that list must not be empty.
     */
    private var sDotSymbol = Common.LIST_SYMBOL[0]
    private lateinit var imgEyeNewPass: ImageView

    private var showNewPass = false
    private lateinit var imgEyeConfirmPass: ImageView

    private var showConfirmPass = false
    private var password = ""
    private lateinit var edtNewPass: EditText
    private lateinit var edtConfirmPass: EditText
    private lateinit var tvDetailNewPass: TextView
    private lateinit var tvDetailConfirmPass: TextView
    private var pined = false
    private var reminiscentName = ""
    private lateinit var tvCancelPassword: TextView

    private lateinit var tvOkPassword: TextView

    private var myNote: UserNoteEntity? = null

    private lateinit var tvSize: TextView
    private lateinit var layoutParent: RelativeLayout

    /**
     * These note dimensions are the base for the background bitmaps. The content layer uses 90% of
     * them.
     */
    private var heightNote = 300
    private var widthNote = 200

    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    lateinit var lottieAnimationSymbols: LottieAnimationView
    lateinit var lottieAnimationSave: LottieAnimationView
    lateinit var lottieAnimationPin: LottieAnimationView
    private lateinit var imgTypeSymbol: ImageView

    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108

    private lateinit var imgBgNote: ImageView
    private var refreshLayout = false
    private lateinit var imgDoneInput: ImageView
    private lateinit var layoutInput: RelativeLayout
    private val x = AnimationDrawable()

    private lateinit var database: UserDatabase
    private var manualAction = ""
    private lateinit var dialogSetPass: Dialog

    /**
     * Handler() with no Looper binds to the thread that creates the fragment.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()
    private var lightMode = true

    companion object {
        /**
         * This lives in the companion, so its value is shared by every instance and survives
         * recreating the fragment.
         */
        var noteStatusToSave = 1
        /**
         * Reading it before it is assigned throws UninitializedPropertyAccessException.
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
        // The view is set as root before config() and action() run, and that same root is
        // returned.
        val view = inflater.inflate(R.layout.fragment_list_note_content, container, false)
        setRootView(view)

        // admanager
        AdManager.getInstanceAd().setInput(context, object : ClickAdListener {
            override fun eventClickAd() {
            }
        })

        // The toast is shown only when KEY_BUNDLE_VIP is true. A false or missing value does
        // nothing visible.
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

        // The theme is re-applied from lightMode, so the result bundle is ignored.
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            if (lightMode) {
                Common.setLightTheme(activity, context)
            } else {
                Common.setDarkTheme(activity, context)
            }
        }

        config()
        action()

        return getRootView()
    }

    override fun eventColorObject(actionColor: Int, hexColor: String) {
        when (actionColor) {
            // The action codes match those in eventCustomObject. 1 is header text, 3 is content
            // text, 4 is content background, 5 is note background and 10 is border. The picker is
            // opened with the same code in KEY_ARGUMENT_ACTION.
            1 -> {
                itemHeader.headerColor = hexColor
                // Color.parseColor throws IllegalArgumentException on a malformed string, so
                // hexColor must be a valid #RRGGBB or #AARRGGBB value.
                tvHeader.setTextColor(Color.parseColor(itemHeader.headerColor))
                // Moving from 3 to 2 and tinting the save icon black86 marks the note as changed
                // after a color edit. Every color action repeats this except 3.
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

            10 -> {
                borderColor = hexColor
                context?.let {
                    // The content layer is drawn at 90% of the note size, e.g. 200x300 gives
                    // 180x270. It is rebuilt from both backgroundColorContent and borderColor, so
                    // changing one keeps the other.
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

            4 -> {
                backgroundColorContent = hexColor
                imgBackgroundContent.setImageBitmap(
                    context?.let { it1 ->
                        Common.createBitmapBackgroundContentNoteList(
                            it1,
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

            3 -> {
                Log.d("ACTION_SET_COLOR_TEXT_CONTENT", "${Calendar.getInstance().timeInMillis}..adapter")
                textColorContent = hexColor
                // The adapter only stores the color. resetAdapter() is what redraws the rows.
                noteListContentAdapter.setColorText(textColorContent)
                noteListContentAdapter.resetAdapter()
            }

            5 -> {
                background = hexColor
                // Type 1 marks background as a color value rather than an image path.
                // eventCustomObject depends on this to decide whether to pass it back to the
                // picker.
                typeBackground = 1
                imgBgNote.setImageBitmap(
                    context?.let {
                        // Unlike the content layer, the note background uses the full widthNote x
                        // heightNote.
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


    override fun eventChangeCheckBox(isChecked: Boolean) {
        // The flag is kept here as well as in the adapter, and resetAdapter() makes the rows show
        // or hide their checkboxes.
        showCheckBox = isChecked
        noteListContentAdapter.setShowCheckBox(showCheckBox)
        noteListContentAdapter.resetAdapter()
    }

    override fun eventCustomObject(eventCustomObject: Int) {
        when (eventCustomObject) {
            5 -> {
                // a 9-character value is an #AARRGGBB color
                if (typeBackground == 1 && background.length == 9) {
                    val bundle = Bundle()
                    bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                    bundle.putString("KEY_ARGUMENT_HEX_COLOR", background)
                    val backgroundBTSFragment = BackgroundBTSFragment()
                    backgroundBTSFragment.arguments = bundle
                    // Every picker goes into fragment_container_bts with replace, so only one
                    // bottom-sheet child exists at a time.
                    childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_bts, backgroundBTSFragment)
                        .commit()
                } else {
                    val bundle = Bundle()
                    bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                    bundle.putString("KEY_ARGUMENT_HEX_COLOR", "")
                    val backgroundBTSFragment = BackgroundBTSFragment()
                    backgroundBTSFragment.arguments = bundle
                    childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_bts, backgroundBTSFragment)
                        .commit()
                }
            }

            4 -> {
                // Each picker gets the current value of the color it edits, so it opens on the
                // color already in use.
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", backgroundColorContent)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.titleColorBackgroundContent)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()

            }

            3 -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", textColorContent)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.titleColorTextContent)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }

            10 -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", borderColor)
                bundle.putString(
                    "KEY_ARGUMENT_TITLE",
                    resources.getString(R.string.borderColor)
                )
                customColorFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }

            // The contrast sheet takes only its color under KEY_ARGUMENT_CONTRAST and no action
            // code.
            11 -> {
                val bundle = Bundle()
                bundle.putString("KEY_ARGUMENT_CONTRAST", hexColorContrast)
                val backgroundContrastFragment = BackgroundContrastFragment()
                backgroundContrastFragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, backgroundContrastFragment).commit()

            }

            1 -> {
                val customColorFragment = CustomColorFragment()
                val bundle = Bundle()
                bundle.putInt("KEY_ARGUMENT_ACTION", eventCustomObject)
                bundle.putString("KEY_ARGUMENT_HEX_COLOR", itemHeader.headerColor)
                bundle.putString("KEY_ARGUMENT_TITLE", resources.getString(R.string.titleTextColor))
                customColorFragment.arguments = bundle

                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_bts, customColorFragment).commit()
            }
        }
    }


}
