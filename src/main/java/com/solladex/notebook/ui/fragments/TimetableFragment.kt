package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.ads.ClickAdListener
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Fragment for a timetable note; it handles the adapter's timetable item clicks and the exit
 * callback itself.
 */
class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {
    private var actionOpenDialog = 1//1:nên xuát hiện ,0 : không xuất hiện nữa
    private var actionSetColor = 6// 1 set màu chữ title,2:set màu chữ item,3 set màu nên title,4set nền nên item, 5 set màu đường viền,6 set màu của tất cả nếu có vẽ theme
    private var textColorItemDefault = "#FF000000"
    private var backgroundColorItemDefault = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    /**
     * Zero alpha, so the contrast color starts fully transparent.
     */
    private var hexColorContrast = "#00FFFFFF"
    private var lightMode = true
    private var refreshLayout = false
    private var typeBackground = 2//1 white,2 basic,3 cute,4 camera
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1//1 nét liền , 2:nét đứt
    private var password = ""
    private var reminiscentName = ""
    private var backgroundColorItemCache = "#FFFEFF9C"
    private var textColorItemCache = "#FF000000"
    private var isDefaultTextColorCache = 1
    private var isDefaultBackgroundColorCache = 1
    private var boldCache = 0
    private var italicCache = 0
    private var widthNoteAppWidget = 162
    private var heightNoteAppWidget = 108
    lateinit var sharedPreferences: SharedPreferences

    companion object {

        /**
         * Companion members are shared by every instance of this fragment; reading dialogExit
         * before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var dialogExit: Dialog
        /**
         * Shared by all instances and outlives any single fragment, so its value carries over to
         * the next fragment created.
         */
        var noteStatusToSave = 1//1 lưu mới,0 update
    }


    //note
    private var idNote = 0
    private var columnSelected = 0//cột được chọn
    /**
     * Built once at construction from the value textColorItemDefault holds then, so reassigning
     * textColorItemDefault later does not change this header item.
     */
    private var itemHeader =
        TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)
    /**
     * Defaults give a 3 by 3 grid.
     */
    var rowCount = 3
    var columnCount = 3
    private var lineCount = 1
    var textSize = 12
    private var notePictureName = ""
    private var align = 1//1 none(mặc định),2 gạch bên trái,3 gạch bên phải,4 gạch 2 bên
    private var myNote: UserNoteEntity? = null
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private val arrayListTimetableTemplates = ArrayList<TimetableColumn>()
    private var manualAction = ""


    private lateinit var viewOutSideBottomSheet: View
    private lateinit var database: UserDatabase

    //giao diện
    lateinit var popupWindow: PopupWindow
    private val x = AnimationDrawable()
    private lateinit var tvHeaderCreate: TextView
    var widthScreen = 0
    private var widthNote = 0
    private var heightItemPx = 0
    private var heightNote = 0
    private var heightScreen = 0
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
    private var prePosition = 0
    private lateinit var imgCellCount: ImageView
    private lateinit var layoutInput: RelativeLayout
    private lateinit var imgBgCreate: ImageView
    private lateinit var recyclerGenPicture: RecyclerView
    private var isPined = false
    private lateinit var imgPinNote: ImageView
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so posted work
     * runs on that thread.
     */
    private val handlesPin = Handler()
    private val handlesSave = Handler()
    private lateinit var edtNameNote: EditText
    private var templatePosition = 0
    private lateinit var layoutTitleCustomCell: RelativeLayout
    private lateinit var imgTemplates: ImageView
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
    private var actionStart = 0//: ban đầu 1 là thêm 0 sửa
    private lateinit var txtTarget: TextView
    private var timeCreate=0

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("onCreateView", "ed")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the view is returned here and the container attaches it.
        rootView = inflater.inflate(R.layout.fragment_timetable, container, false)
        // The click listener is empty, so an ad click triggers nothing in this fragment.
        AdManager.getInstanceAd()
            .setInput(context, object : ClickAdListener {
                override fun onClickAd() {
                }
            })
        //sự kiện của fragment
        setFragmentResultListener("KEY_REQUEST_VIP") { _, bundle ->
            Log.d("setFragmentResultListener", bundle.getBoolean("KEY_BUNDLE_VIP").toString())
            // The toast shows only when the flag is true; Bundle.getBoolean returns false when the
            // key is missing, so a result without it stays silent.
            if (bundle.getBoolean("KEY_BUNDLE_VIP")) Toast.makeText(
                context,
                getString(R.string.resultVip),
                Toast.LENGTH_LONG
            ).show()
        }
        // The result bundle is ignored: the theme is picked only from lightMode as it stands when
        // the result arrives.
        setFragmentResultListener("KEY_REQUEST_REFRESH_SST") { _, _ ->
            if (lightMode) Common.setLightTheme(
                activity, context
            )
            else Common.setDarkTheme(activity, context)
        }
        // config() runs before action(), and both run after the result listeners are registered
        // and before the root view is returned.
        config()

        action()
        return rootView

    }

}
