package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common.Companion.dpToPx
import com.solladex.notebook.common.Exiting

/**
 * Fragment for the note list. It receives item clicks from NoteListContentAdapter and exit clicks
 * from Exiting, and walks the user through a three-step manual: color, then symbols, then text
 * size.
 */
class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener, Exiting.ClickExitListener {

    /**
     * These members belong to the class, not to one fragment, so every instance shares them.
     * dialogExit throws UninitializedPropertyAccessException if it is read before anything assigns
     * it.
     */
    companion object {
        lateinit var dialogExit: Dialog
        var noteStatusToSave = 0
    }

    private lateinit var imgTypeSymbol: ImageView
    private lateinit var imgSetColor: ImageView
    private lateinit var tvSize: TextView
    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationSymbols: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    /**
     * This is reassigned on every call that shows a popup, so it only ever holds the most recent
     * one. Reading it before the first popup is created throws.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * Holds the preference key of the manual step to show. It is a field, so it keeps its value
     * between calls to configPopupManual.
     */
    private var manualAction = ""
    /**
     * This must be assigned before configPopupManual runs, or the first getBoolean call throws.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Shows the first manual step whose flag is not yet set. For that step it reveals view_blur,
     * loops the matching Lottie animation over the control and opens a popup anchored to it. If
     * the anchor has no valid size yet, the popup is built after the next layout pass.
     */
    private fun configPopupManual() {
        // The array order is the order of the steps. Moving an entry changes which step the user
        // sees first.
        val arrayManualString = arrayOf("KEY_SFR_COLOR_MANUAL_1",
                "KEY_SFR_SYMBOLS_MANUAL_2", "KEY_SFR_SIZE_MANUAL_3")
        // Put first action in manual
        for (i in arrayManualString.indices) {
            // A missing key reads as false, so a step counts as pending until something stores
            // true under its key.
            if (!sharedPreferences.getBoolean(arrayManualString[i], false)) {
                manualAction = arrayManualString[i]
                break
            }
        }
        // The keys here must match the array strings exactly. If no key is picked, no branch
        // matches and nothing is shown.
        when(manualAction) {
            "KEY_SFR_COLOR_MANUAL_1" -> {
                // Every branch makes view_blur visible. Nothing in this method hides it again.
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
                            // The listener removes itself first, so the popup is built only once
                            // even if later layouts fire again.
                            imgSetColor.removeOnLayoutChangeListener(this)
                            // A bare `this` here would be the listener object, not the fragment.
                            // The fragment may also have been detached before layout finished, in
                            // which case context is null and nothing is built.
                            val context = this@NoteListFragment.context
                            if (context != null) {
                                val params = RelativeLayout.LayoutParams(v.width, v.height)
                                // Sizes the animation to exactly the anchor's bounds, so it covers
                                // that control.
                                lottieAnimationColor.layoutParams = params
                                // Inflated with a null root, so the root attributes in
                                // popup_manual do not produce parent layout params. The
                                // PopupWindow size set below governs instead.
                                val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                                dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.color_manual)
                                dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                                val paramArrow = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                                // With the popup's left edge on the anchor's left edge (xoff 0),
                                // this puts the arrow's start edge at the anchor's horizontal
                                // center. For a 96 px anchor, the margin is 48 px.
                                paramArrow.marginStart = v.width / 2
                                paramArrow.addRule(RelativeLayout.ALIGN_PARENT_START)
                                paramArrow.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                                dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = paramArrow
                                // view_click gets the anchor's size and sits under the arrow.
                                // Because of the vertical offset below, it is meant to land over
                                // the anchor itself.
                                val paramsPopup = RelativeLayout.LayoutParams(v.width, v.height)
                                paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                                paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                // This margin is in raw pixels, unlike the dpToPx-converted sizes
                                // around it.
                                paramsPopup.topMargin = 4
                                dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                                // The last argument makes the popup focusable, so it takes input
                                // focus while it is shown.
                                popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                // showAsDropDown starts at the anchor's bottom edge. Subtracting
                                // the height moves the popup up to the anchor's top, and
                                // dpToPx(130F) lifts it further. For a 40 px anchor where
                                // dpToPx(130F) is 390, yoff is -430.
                                popupWindow.showAsDropDown(imgSetColor, 0, -v.height - dpToPx(130F, context))
                                // The fragment is passed into each listener, so whichever listener
                                // runs can reach this fragment's fields.
                                popupWindow.setOnDismissListener(ColorManualDismissListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.view_click).setOnClickListener(ColorManualViewClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(ColorManualTextClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(ColorManualImageClickListener(this@NoteListFragment))
                            }
                        }
                    })
                }
                else {
                    // The anchor is already measured, so its current width and height are used
                    // directly. This branch must stay in step with the listener version above.
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(imgSetColor.width, imgSetColor.height)
                        lottieAnimationColor.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.color_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val params1 = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        params1.marginStart = imgSetColor.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_START)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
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
                                // The popup's end edge is aligned with the anchor's end edge (see
                                // xoff below), so this puts the arrow's end edge at the anchor's
                                // center.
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
                                // Shifting left by the popup width minus the anchor width lines up
                                // their right edges. If dpToPx(176f) is 528 and the anchor is 120
                                // px, xoff is -408, and the popup spans from anchor.left - 408 to
                                // anchor.left + 120.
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
                    // Same layout as the listener branch, using the already measured
                    // imgTypeSymbol.
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(imgTypeSymbol.width, imgTypeSymbol.height)
                        lottieAnimationSymbols.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.symbols_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.symbolPopupManual)
                        val params1 = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        params1.marginEnd = imgTypeSymbol.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
                        val paramsPopup = RelativeLayout.LayoutParams(imgTypeSymbol.width, imgTypeSymbol.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // As above, this right-aligns the 176-dp-wide popup with imgTypeSymbol.
                        popupWindow.showAsDropDown(imgTypeSymbol, -dpToPx(176f, context) + imgTypeSymbol.width, -imgTypeSymbol.height - dpToPx(130F, context))
                        popupWindow.setOnDismissListener(SymbolManualDismissListener(this))
                        dropView.findViewById<View>(R.id.view_click).setOnClickListener(SymbolManualViewClickListener(this))
                        dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(SymbolManualImageClickListener(this))
                        dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(SymbolManualTextClickListener(this))
                    }
                }
            }
            "KEY_SFR_SIZE_MANUAL_3" -> {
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
                                // Places the arrow's end edge at tvSize's center, measured from
                                // the right-aligned popup edge.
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
                                // Right-aligns the popup with tvSize and lifts its top edge
                                // dpToPx(130F) above the top of tvSize.
                                popupWindow.showAsDropDown(tvSize, -dpToPx(176f, context) + v.width, -v.height - dpToPx(130F, context))
                                popupWindow.setOnDismissListener(SizeManualDismissListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.view_click).setOnClickListener(SizeManualViewClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(SizeManualImageClickListener(this@NoteListFragment))
                                dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(SizeManualTextClickListener(this@NoteListFragment))
                            }
                        }
                    })
                }
                else {
                    // Same layout as the listener branch, using the already measured tvSize.
                    val context = this.context
                    if (context != null) {
                        val params = RelativeLayout.LayoutParams(tvSize.width, tvSize.height)
                        lottieAnimationTextSize.layoutParams = params
                        val dropView = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        dropView.findViewById<ImageView>(R.id.img_manual_popup).setImageResource(R.drawable.textsize_manual)
                        dropView.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.textSizePopupManual)
                        val params1 = RelativeLayout.LayoutParams(dpToPx(16f, context), dpToPx(16f, context))
                        params1.marginEnd = tvSize.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        dropView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
                        val paramsPopup = RelativeLayout.LayoutParams(tvSize.width, tvSize.height)
                        paramsPopup.addRule(RelativeLayout.ALIGN_PARENT_END)
                        paramsPopup.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        paramsPopup.topMargin = 4
                        dropView.findViewById<View>(R.id.view_click).layoutParams = paramsPopup
                        popupWindow = PopupWindow(dropView, dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(tvSize, -dpToPx(176f, context) + tvSize.width, -tvSize.height - dpToPx(130F, context))
                        popupWindow.setOnDismissListener(SizeManualDismissListener(this))
                        dropView.findViewById<View>(R.id.view_click).setOnClickListener(SizeManualViewClickListener(this))
                        dropView.findViewById<View>(R.id.img_manual_popup).setOnClickListener(SizeManualImageClickListener(this))
                        dropView.findViewById<View>(R.id.txt_manual).setOnClickListener(SizeManualTextClickListener(this))
                    }
                }
            }
        }
    }


}
