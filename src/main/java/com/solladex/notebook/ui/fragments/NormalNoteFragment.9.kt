package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.ui.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {

    companion object {
        /**
         * Companion state is shared by every instance of this fragment. Reading dialogExit before
         * it is assigned throws.
         */
        lateinit var dialogExit: Dialog
        var noteStatus = 1
    }

    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private var idNote = 0
    private lateinit var imgBg: ImageView
    private lateinit var imgPinNote: ImageView
    lateinit var imgSave: ImageView
    private lateinit var layoutAction: HorizontalScrollView
    private lateinit var layoutContainer: RelativeLayout
    private var pined = false
    private var refreshLayout = false
    private var timeCreate = 0
    private lateinit var tvDone: TextView

    lateinit var tvNote: EditText
    private lateinit var tvSize: TextView


    var widthScreen = 0

    /**
     * Path relative to the background_notelist asset folder.
     */
    private var linkBackground = "basic/cute/cute_free_6.webp"

    // 2 means the background is loaded from the bundled asset images
    private var typeBackground = 1

    override fun eventChangeCheckBox(isChecked: Boolean) {

    }

    override fun eventSizeBottomObject(width: Int, height: Int) {
        // Cleared again by refreshLayout(), which reapplies the stored background.
        refreshLayout = true
        context?.let {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // With dpToPx giving 96 for 48dp and 64 for 32dp, a height of 400 and a 100px setting
            // bar give a margin of 96 + 400 - 100 - 64 = 332px.
            params.bottomMargin = Common.dpToPx(48f, it) + height -
                    rootView.findViewById<HorizontalScrollView>(R.id.layout_setting_note).height -
                    Common.dpToPx(32f, it);
            layoutContainer.layoutParams = params

            // Expanding is requested only when needed, so repeated size events leave an expanded
            // sheet alone.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    override fun eventEditSizeTableObject(row: Int, column: Int, line: Int) {

    }

    override fun eventTypeCellObject(type: Int) {

    }

    var textSize = 12
    override fun eventTextSizeObject(textSize: Int) {
        this.textSize = textSize
        // Sp units follow the system font scale; the label shows the same number, e.g. 12 becomes
        // "12sp".
        tvNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        resetStateUnsave()
        tvSize.text = "${textSize}sp"
    }

    /**
     * The layout is clickable only while the keyboard is shown.
     */
    override fun onKeyboardVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            tvDone.visibility = View.VISIBLE
            layoutAction.visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.img_light).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.img_manual).visibility = View.GONE
            rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).isClickable = true
        } else {
            rootView.findViewById<CoordinatorLayout>(R.id.layout_normal).isClickable = false
            // INVISIBLE keeps the button's space, so the toolbar does not shift.
            tvDone.visibility = View.INVISIBLE
            layoutAction.visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.img_light).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.img_manual).visibility = View.VISIBLE
            notifyItem()
        }
    }

    override fun eventTemplateObject(lightMode: Boolean, templatePosition: Int, rawFile: Int) {

    }

    override fun eventThumbnailObject(itemBackground: BackgroundItem) {
        // VIP users may pick any background; others get only non-VIP items, and a VIP item opens
        // the upgrade dialog and keeps the current background.
        if (MainActivity.isVip()) {
            linkBackground = itemBackground.uriBackground
            typeBackground = 2
            context?.let {
                // Both caches are skipped, so every load reads the asset file again. Without a
                // context the load is skipped, but the link and type are already stored for
                // refreshLayout().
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
        resetStateUnsave()
    }

    override fun eventPin(isPined: Boolean, isSaved: Boolean, id: Int, timeCreate: Int) {
        this.pined = isPined
        this.timeCreate = timeCreate
        idNote = id
        if (isPined) {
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
        // When isSaved is false, noteStatus and the save tint stay as they were.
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

    private fun refreshLayout() {
        refreshLayout = false
        // Only type 2 reloads; the default type 1 leaves the image as it is.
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
