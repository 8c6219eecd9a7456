package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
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
import androidx.fragment.app.setFragmentResultListener

import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.ClickAdListener
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Edits one note: a new pinned note, a note built from arguments, or a stored note loaded by id.
 * Also receives exit clicks through Exiting.ClickExitListener.
 */
class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    private lateinit var layoutContainer: RelativeLayout
    private lateinit var layoutNote: RelativeLayout
    private lateinit var imgBg: ImageView
    private lateinit var viewContrast: View
    private lateinit var tvNote: EditText
    private lateinit var tvDone: TextView
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var imgPinNote: ImageView
    private lateinit var imgColor: ImageView
    private lateinit var tvSize: TextView
    private lateinit var imgSave: ImageView
    private lateinit var imgBold: ImageView
    private lateinit var imgItalic: ImageView
    private lateinit var imgAlignLeft: ImageView
    private lateinit var imgAlignCenter: ImageView
    private lateinit var imgAlignRight: ImageView
    private lateinit var lottieAnimationPin: LottieAnimationView
    private lateinit var lottieAnimationSave: LottieAnimationView
    private lateinit var lottieAnimationColor: LottieAnimationView
    private lateinit var lottieAnimationTextSize: LottieAnimationView
    private lateinit var lottieAnimationBold: LottieAnimationView
    private lateinit var lottieAnimationItalic: LottieAnimationView
    private lateinit var viewOutSideBottomSheet: View
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var layoutBottomSheet: RelativeLayout
    private var imgEyeNewPass: ImageView? = null
    private var edtNewPass: EditText? = null
    private var imgEyeConfirmPass: ImageView? = null
    private var edtConfirmPass: EditText? = null
    private var tvCancelPassword: TextView? = null
    private var tvOkPassword: TextView? = null
    private var edtNameNote: EditText? = null
    private var tvDetailNewPass: TextView? = null
    private var tvDetailConfirmPass: TextView? = null
    private var tvDetailNameNote: TextView? = null
    private lateinit var database: UserDatabase
    private lateinit var sharedPreferences: SharedPreferences

    private val x = AnimationDrawable()
    private var noteContent: String = ""
    /**
     * Colours are ARGB hex strings: "#FFFEFF9C" has alpha FF, so it is opaque, while "#00FFFFFF"
     * below has alpha 00, so it is fully transparent.
     */
    private var backgroundColorString = "#FFFEFF9C"
    private var textColorString = "#FF000000"
    private var linkBackground = "basic/cute/cute_free_6.webp"
    private var hexColorContrast = "#00FFFFFF"
    private var align = 1
    private var pined = false
    private var password = ""

    private var typeBackground = 1
    private var dialogSetPass: Dialog? = null
    private var showNewPass = false
    private var showConfirmPass = false
    private var reminiscentName = ""
    private var timeCreate: Int = 0
    private var actionStart: Int = 0
    private var refreshLayout: Boolean = false
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108
    private var lightMode = true
    private var manualAction = ""
    /**
     * Handler() binds to the looper of the thread that constructs the fragment.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()

    lateinit var popupWindow: PopupWindow

    private var heightNote = 500
    private var widthNote = 500
    private var textSize = 12
    internal var widthScreen = 0
    private var bold = 0
    private var italic = 0

    private var idNote = 0
    private var myNote: UserNoteEntity? = null

    /**
     * Shared by every instance and kept after this fragment is gone, which is why config() resets
     * noteStatus on each creation.
     */
    companion object {
        lateinit var dialogExit: Dialog
        var noteStatus = 1
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_normal_note_content, container, false)
        // Every callback is empty, so ad results never change this screen.
        AdManager.instanceAd.setInput(context, object : ClickAdListener {
            override fun initSuccess() {
            }

            override fun rewardSuccess(id: String) {
            }

            override fun rewardFail(id: String) {
            }

            override fun showSuccessInterAd(id: String) {
            }

            override fun showFailInterAd(id: String) {
            }

            override fun closeInterAd(id: String?) {
            }

            override fun loadInterSucc(id: String?) {
            }

            override fun loadBannerSucc(id: String?) {
            }

            override fun loadInterFail(id: String) {
            }

            override fun loadBannerFail(id: String) {
            }

            override fun initFail() {
            }

        })

        // Re-apply the current theme when a refresh is requested
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            if (lightMode) {
                Common.setLightTheme(activity, context)
            } else {
                Common.setDarkTheme(activity, context)
            }
        }
        // config() assigns the lateinit views and note state before action() runs.
        config()
        action()
        return rootView
    }

    private fun config() {
        (activity as MainActivity).setupDrawer(this)
        context?.let {
            // Assigned only while a context exists; otherwise sharedPreferences stays
            // uninitialized and reading it throws.
            sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE)
        }
        // initView() assigns database, so it must run before the getNoteByID lookup below.
        initView()
        noteStatus = 1

        arguments?.let {
            // getInt returns 0 for a missing key, so without arguments idNote and actionStart are
            // both 0 and no note is loaded.
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
            Log.d("testArgument", idNote.toString())
        }

        // actionStart takes precedence over idNote: 1 starts a new pinned note, and 2 reads the
        // data from arguments. Only other values fall through to the id lookup.
        if (actionStart == 1) {
            pined = true
            noteStatus = 1
        } else if (actionStart == 2) {
            getDataArguments()
        } else if (idNote != 0) {
            myNote = database.userDao().getNoteByID(idNote)
            // If no row matches the id, loadDataView() is skipped and the field defaults stay in
            // place.
            myNote?.let {
                loadDataView()
            }
        }

        // Runs in every branch, so the view shows either the loaded values or the defaults.
        updateView()
        configDialogExit()
        configPopupManual()
        configHandleAnimationManual()
        configBts()
    }

    private fun initView() {
        // The !! throws NullPointerException when the fragment has no context.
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
        // The overlay behind the bottom sheet starts hidden.
        viewOutSideBottomSheet.visibility = View.GONE

        layoutBottomSheet = rootView.findViewById(R.id.layout_bottom_sheet)

        val metrics = DisplayMetrics()
        // On API 30 and above the real display size is read. Older versions use getMetrics, which
        // can leave out system decoration areas, so widthScreen may differ between the two paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = activity?.display
            display?.getRealMetrics(metrics)
        } else {
            val display = activity?.windowManager?.defaultDisplay
            display?.getMetrics(metrics)
        }
        // Stays 0 if no activity or display was available, because metrics is then never filled.
        widthScreen = metrics.widthPixels
    }


}
