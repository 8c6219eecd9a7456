package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent.ContentItem
import com.solladex.notebook.database.itemjson.NoteListContent.HeaderItem
import com.solladex.notebook.ui.MainActivity

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {

    /**
     * These members are shared by every instance of the fragment, and config resets
     * noteStatusToSave to 1 each time it runs.
     */
    companion object {
        lateinit var dialogExit: Dialog
        var noteStatusToSave: Int = 1
    }

    // region VARIABLE
    private var idNote: Int = 0
    private var actionStart: Int = 0
    private lateinit var listContent: ArrayList<ContentItem>
    private lateinit var linearLayoutManager: LinearLayoutManager
    internal lateinit var itemHeader: HeaderItem
    private lateinit var noteListContentAdapter: NoteListContentAdapter
    private var pined: Boolean = false
    private lateinit var recyclerViewContent: RecyclerView
    private lateinit var imgBgNote: ImageView
    private lateinit var layoutNoteContent: RelativeLayout
    internal lateinit var tvHeader: TextView
    private lateinit var viewContrast: View
    private lateinit var imgPinNote: ImageView
    private lateinit var imgSave: ImageView
    private var myNote: UserNoteEntity? = null
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * boldCache and italicCache act as 0/1 flags. Both toggle handlers read both flags, so each
     * click picks the font from the combined state.
     */
    private var boldCache: Int = 0
    private var italicCache: Int = 0
    private var refreshLayout: Boolean = false
    internal var widthScreen: Int = 0
    private var textColorContent: String = "#FF000000"
    private lateinit var layoutParent: RelativeLayout


    internal var textSize: Int = 12
    private lateinit var imgSetColor: ImageView
    internal lateinit var lottieAnimationSave: LottieAnimationView
    internal lateinit var lottieAnimationPin: LottieAnimationView
    private lateinit var imgTypeSymbol: ImageView
    private lateinit var imgBackgroundContent: ImageView
    internal lateinit var lottieAnimationSymbols: LottieAnimationView
    internal lateinit var lottieAnimationTextSize: LottieAnimationView
    internal lateinit var lottieAnimationColor: LottieAnimationView
    private lateinit var tvSize: TextView
    private lateinit var layoutBTS: RelativeLayout
    private lateinit var viewOutSideBottomSheet: View
    internal lateinit var edtInput: EditText
    private lateinit var layoutInput: RelativeLayout
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var imgDoneInput: ImageView
    private lateinit var database: UserDatabase
    internal lateinit var imgBold: ImageView
    internal lateinit var imgItalic: ImageView
    internal var txtTarget: TextView? = null
    internal var showCheckBox: Boolean = false
    private var sDotSymbol: String = Common.LIST_SYMBOL[0]
    private var heightNote: Int = 300
    private var widthNote: Int = 200
    private val x = AnimationDrawable()
    // endregion


    // Binds the views, loads the note to edit and sets up listeners, adapter and the manual hint
    private fun config() {
        (activity as MainActivity).setupDrawer(this)
        // sharedPreferences is only assigned when a context exists. The manual-hint block below
        // reads it inside the same context check.
        context?.let {
            sharedPreferences = it.getSharedPreferences("KEY_SFR", Context.MODE_PRIVATE)
        }
        // The !! throws if the fragment has no context, so config must only run while the fragment
        // is attached.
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
            // The icon tint flips even when txtTarget is null. In that case the flag changes but
            // no text view gets the new font.
            if (boldCache == 1) {
                boldCache = 0
                ImageViewCompat.setImageTintList(imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
            } else {
                boldCache = 1
                ImageViewCompat.setImageTintList(imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
            }
            // Four fonts cover the combinations. For example, bold 1 and italic 0 selects
            // roboto_bold, and both at 1 selects roboto_bold_italic.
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
            if (italicCache == 1) {
                italicCache = 0
                ImageViewCompat.setImageTintList(imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.black86) })
            } else {
                italicCache = 1
                ImageViewCompat.setImageTintList(imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) })
            }

            // This repeats the bold handler's selection, so the result does not depend on which
            // button was pressed last.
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

        imgDoneInput.setOnClickListener {
            notifyItem(null)
            Common.hideSoftKeyboard(edtInput, context)
        }

        // This is the default header. The loading branches below may replace it, and the header
        // styling further down reads whatever itemHeader holds after loading.
        itemHeader = HeaderItem(requireContext().getString(R.string.title), 1, 1, "#FF000000")

        edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke copies the input into the current target view, so whichever
                // TextView txtTarget points to is edited live.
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
        // On API 30 and later the real display size is read. The older getMetrics path can exclude
        // system decorations, so widthScreen may be smaller there. If activity is null, metrics
        // stay at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(metrics)

        } else {
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        }
        widthScreen = metrics.widthPixels
        showCheckBox = false
        listContent = ArrayList()
        noteStatusToSave = 1
        // Bundle.getInt returns 0 for a missing key, so a missing id leaves idNote at 0 and skips
        // the database lookup.
        arguments?.let {
            idNote = it.getInt("KEY_BUNDLE_ID")
            actionStart = it.getInt("KEY_INTENT_ACTION_START_FRAGMENT")
        }
        // Branch order matters. actionStart 1 marks the note pinned, 2 takes data from the
        // arguments, and anything else loads by id.
        if (actionStart == 1) {
            pined = true
            noteStatusToSave = 1
        } else if (actionStart == 2) {
            getDataArguments()
        } else {
            if (idNote != 0) {
                // If the id matches no row, myNote stays null and the default header and empty
                // list remain.
                myNote = database.userDao().getNoteByID(idNote)
                myNote?.let {
                    loadDataView()
                }
            }

        }
        Log.d("listContent", listContent.size.toString())

        tvSize.text = "${textSize}sp"
        tvHeader.setTextColor(Color.parseColor(itemHeader.headerColor))
        tvHeader.text = itemHeader.value
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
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
        // The save icon shows the primary tint only when noteStatusToSave is 3. It was just set to
        // 1, so only the loading branches can change this.
        if (noteStatusToSave == 3)
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)))
            }
        else
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black86)))

            }
        if (pined)
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgPinNote,
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)))
            }
        else
            context?.let { context ->
                ImageViewCompat.setImageTintList(imgPinNote, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black86)))
            }
        // The Int, Boolean and String arguments are passed as their current values. Later changes
        // to these fields do not reach the adapter through this call.
        noteListContentAdapter = context?.let {
            NoteListContentAdapter(it, listContent, this, sDotSymbol, showCheckBox, textSize, textColorContent)
        }!!


        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerViewContent.layoutManager = linearLayoutManager
        recyclerViewContent.adapter = noteListContentAdapter

        //widget


        layoutNoteContent.doOnLayout { view ->
            widthNote = view.width
            heightNote = view.height
            refreshLayout(widthNote, heightNote)
        }
        // Later size changes refresh only when refreshLayout is true, and it starts false. The
        // size check skips passes where the view has not been measured yet.
        layoutNoteContent.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val height = v.height
            val weight = v.width
            Log.d("doOnLayout", "${height} addOnLayoutChangeListener $weight")

            // height and width will non-zero
            if (height > 0 && weight > 0 && refreshLayout) {
                refreshLayout(weight, height)
            }
        }



        //manual icon animation
        context?.let {
            // A missing key counts as a first launch because the default is true.
            val isFirstLaunched: Boolean = sharedPreferences.getBoolean("KEY_SFR_FIRST_LIST", true)
            if (isFirstLaunched) {
                // One cycle is 500 + 100 + 100 + 100 + 500 = 1300 ms. The icon alternates between
                // ic_manual and ic_manual_lager, holding the plain icon longer at both ends.
                x.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 500
                )
                x.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual_lager),
                        it
                    ), 100
                )
                x.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 100
                )
                x.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual_lager),
                        it
                    ), 100
                )
                x.addFrame(
                    Common.createBitmapDrawable(
                        ContextCompat.getDrawable(it, R.drawable.ic_manual),
                        it
                    ), 500
                )
                // When isOneShot is false, the animation loops until stopped instead of ending on
                // the last frame.
                x.isOneShot = false
                x.start()
                rootView.findViewById<ImageView>(R.id.img_manual).setImageDrawable(x)
            } else {
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_manual))
            }
        }

        //dialogs
        configDialogExit()
        configPopupManual()
        configHandleAnimationManual()
        configBTS()
    }


}
