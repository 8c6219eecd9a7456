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
import com.solladex.notebook.common.Common.Companion.dpToPx
import com.solladex.notebook.common.Exiting

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {

    /**
     * Companion members are shared by every instance of this fragment. dialogExit is lateinit, so
     * reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var dialogExit: Dialog
        var noteStatus: Int = 0
    }

    /**
     * These lateinit views and sharedPreferences must be set before configPopupManual runs, or the
     * first access throws UninitializedPropertyAccessException.
     */
    private lateinit var tvSize: TextView
    private lateinit var imgColor: ImageView
    lateinit var imgBold: ImageView
    lateinit var imgItalic: ImageView
    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var lottieAnimationBold: LottieAnimationView
    lateinit var lottieAnimationItalic: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    /**
     * A key stored as true here marks that tip as already seen.
     */
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the popup being shown. Each tip replaces it with a new instance.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * Key of the tip chosen by configPopupManual. It starts empty, so on a first call with every
     * flag already true the when reaches else and shows nothing.
     */
    private var manualAction = ""

    // Picks the first manual tip the user has not yet dismissed and shows its popup
    // anchored to the matching toolbar view.
    private fun configPopupManual(){
        // The order of this list is the order the tips appear: color, size, bold, italic. Each key
        // string must match its branch in the when below and the key written in that branch's
        // dismiss listener exactly.
        val listKey = listOf(
            "KEY_SFR_COLOR_MANUAL_1", "KEY_SFR_SIZE_MANUAL_3",
            "KEY_SFR_BOLD_MANUAL_4", "KEY_SFR_ITALIC_MANUAL_5"
        )

        for (key in listKey){
            // A key that was never written reads as false, so a fresh install starts with the
            // color tip.
            if (!sharedPreferences.getBoolean(key, false)) {
                manualAction = key
                // Stops at the first unseen tip so only one popup is up at a time.
                break
            }
        }

        // Each branch repeats the same steps for its own anchor, animation, image and text. It
        // dims with view_blur, loops the animation, shows the popup, and on dismiss undoes the
        // dimming, saves the key and recurses.
        when (manualAction){
            "KEY_SFR_COLOR_MANUAL_1" -> {
                // The dimming comes up before any layout wait. Every dismiss listener sets it back
                // to GONE.
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                // The animation is sized to the anchor further down, after layout.
                lottieAnimationColor.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    // RESTART with INFINITE keeps the animation looping until cancelAnimation()
                    // runs in the dismiss listener.
                    repeatCount = LottieDrawable.INFINITE
                }

                // Width and height only hold real values once the anchor has been laid out and no
                // new layout is pending. Otherwise the same setup waits for the next layout pass
                // in the listener below.
                imgColor.let { imgColor ->
                    if (ViewCompat.isLaidOut(imgColor) && !imgColor.isLayoutRequested) {
                        // A null context means the fragment is not attached, and then no popup is
                        // built.
                        context?.let { context ->
                            val width = imgColor.width
                            val height = imgColor.height

                            // Sizes the animation view to the anchor's measured pixel size.
                            val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationColor.layoutParams = lpLottieColor

                            val inflater = LayoutInflater.from(context)
                            // Inflated with no parent, so the root's own layout width and height
                            // are ignored. The size given to PopupWindow below decides them.
                            val popupView = inflater.inflate(R.layout.popup_manual, null)
                            popupView.findViewById<ImageView>(R.id.img_manual_popup)
                                .setImageResource(R.drawable.color_manual)
                            popupView.findViewById<TextView>(R.id.txt_manual)
                                .text = context.getText(R.string.colorPopupManual)

                            popupView.findViewById<ImageView>(R.id.img_down_arrow)
                                .setImageResource(R.drawable.ic_down_arrow_left)

                            // A 16dp square arrow under the card cv_manual. Its start margin is
                            // half the anchor width, for example 24px for a 48px icon. With an x
                            // offset of 0 the popup's start edge lines up with the anchor's, so
                            // the arrow starts at the icon's centre.
                            val lpArrow = RelativeLayout.LayoutParams(
                                dpToPx(16f ,context),
                                dpToPx(16f ,context)
                            ).apply {
                                marginStart = imgColor.width / 2
                                addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.cv_manual)
                            }
                            popupView.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = lpArrow

                            // view_click takes the anchor's exact size and sits below the arrow.
                            // When the popup is placed as computed, it covers the icon and catches
                            // the tap meant for it.
                            val lpOverlay = RelativeLayout.LayoutParams(
                                imgColor.width,
                                imgColor.height
                            ).apply {
                                addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                // 4 is raw pixels, not dp, so this gap gets physically smaller on
                                // denser screens.
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            // The popup is 176dp wide and focusable, so a tap outside it or the
                            // back key also dismisses it and runs the dismiss listener below.
                            // showAsDropDown puts the popup's top at the anchor's bottom. The y
                            // offset of minus the anchor height minus 130dp lifts it to 130dp
                            // above the anchor's top. With density 2 and a 100px anchor that is
                            // -100 - 260 = -360px. The overlay lands on the icon only while the
                            // card, the arrow and the 4px gap above it add up to about 130dp.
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
                                // The flag must be written before the recursive call. apply()
                                // updates the in-memory preferences at once, so the lookup in
                                // configPopupManual already skips this tip even though the disk
                                // write finishes later.
                                sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true).apply()
                                // Chains the tips. Each dismissal saves its own key and then shows
                                // the next unseen one in listKey order, so after color comes the
                                // size tip.
                                configPopupManual()
                            }

                            // Set a click listener on the overlay
                            popupView.findViewById<View>(R.id.view_click).setOnClickListener {
                                // These listeners read the popupWindow field at click time, not a
                                // local. Within this method a popup after the first is only
                                // created from a dismiss listener, after the previous one has
                                // closed. So the field points at the popup being tapped.
                                popupWindow.dismiss() // Dismiss the popup when clicked
                            }
                            // Tapping the text or the image ends the tip the same way as tapping
                            // the overlay.
                            popupView.findViewById<View>(R.id.txt_manual).setOnClickListener {
                                popupWindow.dismiss()
                            }
                            popupView.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                                popupWindow.dismiss()
                            }
                        }
                    } else {
                        // Runs the same setup as the branch above once the anchor has a measured
                        // size. The listener removes itself first, so a later relayout of the icon
                        // does not build a second popup.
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

                                // The fragment may have detached while waiting for layout. With no
                                // context, no popup is built.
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

                                    // Same size and offsets as the immediate branch, now computed
                                    // from the freshly laid-out anchor.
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
                                        // Saved before the recursive call, as in the immediate
                                        // branch, so the size tip comes next.
                                        sharedPreferences.edit().putBoolean("KEY_SFR_COLOR_MANUAL_1", true)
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
            "KEY_SFR_BOLD_MANUAL_4" -> {
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationBold.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                // Bold tip: start-aligned like the color tip, with an x offset of 0.
                imgBold.let { imgBold ->
                    if (ViewCompat.isLaidOut(imgBold) && !imgBold.isLayoutRequested) {
                        context?.let { context ->
                            val width = imgBold.width
                            val height = imgBold.height

                            val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationBold.layoutParams = lpLottieColor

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

                            // Same placement as the color tip. Left edges are aligned and the
                            // popup sits 130dp above the anchor's top.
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
                                // Saved before configPopupManual() so the next lookup moves on to
                                // the italic tip.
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
                        // Deferred copy of the bold branch above, run once after the first layout
                        // pass.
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

                                    val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationBold.layoutParams = lpLottieColor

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

                                    // Same size and offsets as the immediate bold branch, computed
                                    // after layout.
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
                                        // Saved before the recursive call so the italic tip comes
                                        // next.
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
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationTextSize.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                // The size tip is end-aligned, unlike color and bold. The arrow, the overlay and
                // the popup are all measured from the end edge.
                tvSize.let { tvSize ->
                    if (ViewCompat.isLaidOut(tvSize) && !tvSize.isLayoutRequested) {
                        context?.let { context ->
                            val width = tvSize.width
                            val height = tvSize.height

                            val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationTextSize.layoutParams = lpLottieColor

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
                                // The end margin puts the arrow half the anchor width in from the
                                // popup's end edge. The x offset below lines that edge up with the
                                // anchor's end edge.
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
                                // The overlay is end-aligned to match the popup's end edge resting
                                // on the anchor's end edge.
                                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                                addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                                topMargin = 4
                            }
                            popupView.findViewById<View>(R.id.view_click).layoutParams = lpOverlay

                            // The x offset of -176dp plus the anchor width lines the popup's end
                            // edge up with the anchor's end edge in a left-to-right layout. That
                            // is why the arrow and the overlay here align to the parent end. With
                            // density 2 and a 96px anchor the popup is 352px wide and the offset
                            // is -256px, so the popup runs from 256px left of the anchor to the
                            // anchor's right edge.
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
                                // Saved before configPopupManual() so the next lookup moves on to
                                // the bold tip.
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
                        // Deferred copy of the size branch above, run once after the first layout
                        // pass.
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

                                    val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationTextSize.layoutParams = lpLottieColor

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

                                    // Same width and offsets as the immediate size branch,
                                    // computed from the laid-out anchor.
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
                                        // Saved before the recursive call so the bold tip comes
                                        // next.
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
                rootView.findViewById<View>(R.id.view_blur).visibility = View.VISIBLE
                lottieAnimationItalic.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.lf30_editor_j2y9l8uf)
                    speed = 1f
                    playAnimation()
                    repeatMode = LottieDrawable.RESTART
                    repeatCount = LottieDrawable.INFINITE
                }

                // The italic tip mirrors the size tip, with end-aligned arrow, overlay and popup.
                imgItalic.let { imgItalic ->
                    if (ViewCompat.isLaidOut(imgItalic) && !imgItalic.isLayoutRequested) {
                        context?.let { context ->
                            val width = imgItalic.width
                            val height = imgItalic.height

                            val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                            lottieAnimationItalic.layoutParams = lpLottieColor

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
                                // Half the anchor width in from the popup's end edge, which the x
                                // offset puts on the anchor's end edge.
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

                            // The x offset of -176dp plus the anchor width aligns the popup's end
                            // edge with the icon's end edge, as in the size tip.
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
                                // Italic is the last key in listKey. It is saved before the
                                // recursive call like the others.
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
                        // Deferred copy of the italic branch above, run once after the first
                        // layout pass.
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

                                    val lpLottieColor = RelativeLayout.LayoutParams(width, height)
                                    lottieAnimationItalic.layoutParams = lpLottieColor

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

                                    // Same width and offsets as the immediate italic branch,
                                    // computed after layout.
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

}
