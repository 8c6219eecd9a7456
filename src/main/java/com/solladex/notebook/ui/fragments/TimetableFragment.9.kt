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
import androidx.core.view.doOnLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

/**
 * This fragment receives item clicks from TimetableAdapter and exit clicks from Exiting.
 */
class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {
    companion object {
        /**
         * Companion members are shared by every instance of this fragment. dialogExit throws if it
         * is read before it has been assigned.
         */
        lateinit var dialogExit: Dialog
        /**
         * This value is shared by all instances and starts at 0 until something assigns it.
         */
        var noteStatusToSave = 0
    }

    lateinit var sharedPreferences: SharedPreferences
    private lateinit var imgSetColor: ImageView
    private lateinit var imgCellCount: ImageView
    private lateinit var imgSetTypeItem: ImageView
    private lateinit var imgTemplates: ImageView
    private lateinit var tvSize: TextView
    lateinit var popupWindow: PopupWindow
    lateinit var lottieAnimationTemplates: LottieAnimationView
    lateinit var lottieAnimationTypeCell: LottieAnimationView
    lateinit var lottieAnimationColumnRow: LottieAnimationView
    lateinit var lottieAnimationTextSize: LottieAnimationView
    lateinit var lottieAnimationColor: LottieAnimationView
    lateinit var viewBlur: View
    /**
     * This holds the key of the tip chosen in the last call. "" means none has been chosen yet.
     */
    private var manualAction = ""

    // Shows the first manual tip not yet marked as seen, anchored to its toolbar control.
    private fun configPopupManual(){
        // Each key is a preferences flag that becomes true once its tip has been acknowledged.
        val listKey = arrayOf("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",
            "KEY_SFR_COLUMN_ROW_MANUAL_7",
            "KEY_SFR_COLOR_MANUAL_1",
            "KEY_SFR_TABLE_TYPE_MANUAL_8",
            "KEY_SFR_SIZE_MANUAL_3")
        // The order of listKey decides which tip comes next, not the number suffixes. A missing
        // key reads as false, so on a fresh install the templates tip is picked first.
        for (i in listKey){
            // If every key is already true, manualAction keeps its earlier value. On a new
            // fragment that is "", so the when below matches no branch and nothing is shown.
            if(!sharedPreferences.getBoolean(i,false)){
                manualAction = i
                break
            }
        }
        // Each branch string must match a listKey entry and the key written by that branch's click
        // handlers exactly. Otherwise the tip never shows, or it never stops showing.
        when(manualAction){
            "KEY_SFR_DESIGN_TEMPLATES_MANUAL_6"->{
                // The blur and looping animation appear right away, before the anchor is laid out
                // and the popup exists.
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTemplates.visibility = View.VISIBLE
                lottieAnimationTemplates.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTemplates.speed = 1.0f
                lottieAnimationTemplates.playAnimation()
                // The animation loops until a handler or the dismiss listener sets it GONE. Those
                // only change visibility and never stop playback.
                lottieAnimationTemplates.repeatMode = LottieDrawable.RESTART
                lottieAnimationTemplates.repeatCount = LottieDrawable.INFINITE

                // doOnLayout waits until the anchor has a measured width and height. It runs at
                // once if layout has already happened, so sizes and offsets below never use a
                // zero-sized anchor.
                imgTemplates.doOnLayout {
                    // If the fragment has lost its context by the time layout completes, no popup
                    // is built. The blur and animation made visible above stay as they are.
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTemplates.layoutParams = params
                        // Inflating with a null root drops the root's XML layout params. The
                        // popup's size comes only from the PopupWindow constructor below.
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.templates_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.designTemplatesPopupManual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val params1 = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        // The arrow's start margin is half the anchor width, so a 48px control
                        // puts the arrow's left edge 24px in, at the control's centre.
                        params1.marginStart = it.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1

                        // The click area is the same size as the anchor and sits just under the
                        // arrow. Tapping the highlighted control inside the popup therefore counts
                        // as acknowledging the tip.
                        val params2 = RelativeLayout.LayoutParams(it.width, it.height)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        params2.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        // This margin is in raw pixels, not dp, so the gap changes with screen
                        // density.
                        params2.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = params2

                        // The popup is 176dp wide and focusable. Outside touches and back dismiss
                        // it, and the dismiss listener below then runs.
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // The y offset is minus the anchor's height minus 130dp. That puts the
                        // popup's top 130dp above the anchor's top edge, so the card, arrow and
                        // click area stack downward toward the control. For example, with a 40px
                        // anchor at 3x density, yoff = -40 - 390 = -430px.
                        popupWindow.showAsDropDown(imgTemplates, 0, -it.height - Common.dpToPx(130f, context))
                        // This listener also runs when the user presses back or taps outside the
                        // focusable popup. That hides the overlay without saving the flag. Only
                        // the three click handlers write the flag, so the tip is picked again on
                        // the next call.
                        popupWindow.setOnDismissListener {
                            binding.lottieTemplates.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background. A later configPopupManual call in the same
                            // process therefore already sees this tip as done.
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean( "KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            // The handlers hide the overlay through binding, while setup above
                            // uses the lottieAnimationTemplates and viewBlur fields. These must
                            // refer to the same views, or the overlay stays visible.
                            binding.lottieTemplates.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            // The popup is dismissed before performClick, so the next step's UI
                            // does not open beneath the one being closed.
                            popupWindow.dismiss()
                            // getConfigValue must return exactly "yes" for the next control to be
                            // clicked. Any other value ends the chain here. The !! throws if
                            // configAdManager is null, and by then the flag is already saved and
                            // the popup dismissed.
                            if(configAdManager!!.getConfigValue(KEY_SFR_TABLE_TYPE_MANUAL_8) == "yes"){
                                binding.btnCellCount.performClick()
                            }
                            }
                        view.findViewById<View>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            binding.lottieTemplates.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            if(configAdManager!!.getConfigValue(KEY_SFR_TABLE_TYPE_MANUAL_8) == "yes"){
                                binding.btnCellCount.performClick()
                            }

                        }
                        view.findViewById<View>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_DESIGN_TEMPLATES_MANUAL_6",true)
                                apply()
                            }
                            binding.lottieTemplates.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            if(configAdManager!!.getConfigValue(KEY_SFR_TABLE_TYPE_MANUAL_8) == "yes"){
                                binding.btnCellCount.performClick()
                            }

                        }

                    }

                }
                }
            "KEY_SFR_TABLE_TYPE_MANUAL_8"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTypeCell.visibility = View.VISIBLE
                lottieAnimationTypeCell.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTypeCell.speed = 1.0f
                lottieAnimationTypeCell.playAnimation()
                lottieAnimationTypeCell.repeatMode = LottieDrawable.RESTART
                lottieAnimationTypeCell.repeatCount = LottieDrawable.INFINITE

                imgSetTypeItem.doOnLayout {

                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTypeCell.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.typecell_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.typeTablePopupManual)
                        val params1 = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        // For controls near the end of the toolbar, the arrow is anchored to the
                        // popup's end. It sits half the anchor width in from that edge, which puts
                        // it over the control's centre.
                        params1.marginEnd = it.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
                        val params2 = RelativeLayout.LayoutParams(it.width, it.height)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params2.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        params2.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = params2
                        // popupWindow is replaced each time a tip is shown, so the handlers always
                        // dismiss the popup from the most recent call.
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // This x offset lines up the popup's right edge with the anchor's right
                        // edge. For example, with a 144px anchor and 176dp = 528px at 3x, xoff =
                        // -384px, so the popup spans from 384px left of the anchor to its right
                        // edge. The y offset works the same way as in the templates branch.
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            binding.lottieTypeCell.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8",true)
                                apply()
                            }
                            binding.lottieTypeCell.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            // The type-cell tip hands on to the colour tip by clicking
                            // btnSetColor, but only when its config value is "yes".
                            if(configAdManager!!.getConfigValue(KEY_SFR_COLOR_MANUAL_1) == "yes"){
                                binding.btnSetColor.performClick()
                            }
                        }
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8",true)
                                apply()
                            }
                            binding.lottieTypeCell.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            if(configAdManager!!.getConfigValue(KEY_SFR_COLOR_MANUAL_1) == "yes"){
                                binding.btnSetColor.performClick()
                            }
                        }
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_TABLE_TYPE_MANUAL_8",true)
                                apply()
                            }
                            binding.lottieTypeCell.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                            if(configAdManager!!.getConfigValue(KEY_SFR_COLOR_MANUAL_1) == "yes"){
                                binding.btnSetColor.performClick()
                            }
                        }

                    }

                }
            }
            "KEY_SFR_COLOR_MANUAL_1"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationColor.visibility = View.VISIBLE
                lottieAnimationColor.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationColor.speed = 1.0f
                lottieAnimationColor.playAnimation()
                lottieAnimationColor.repeatMode = LottieDrawable.RESTART
                lottieAnimationColor.repeatCount = LottieDrawable.INFINITE

                imgSetColor.doOnLayout {
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationColor.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.color_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.colorPopupManual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        val params1 = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        params1.marginStart = it.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.ic_down_arrow_left)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1

                        val params2 = RelativeLayout.LayoutParams(it.width, it.height)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                        params2.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        params2.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = params2

                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        // This uses the same left-aligned placement as the templates tip, anchored
                        // to imgSetColor.
                        popupWindow.showAsDropDown(imgSetColor, 0, -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            binding.lottieColor.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                        }
                        // The colour, size and column/row tips do not click another control after
                        // they are acknowledged.
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            binding.lottieColor.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<View>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            binding.lottieColor.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<View>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLOR_MANUAL_1",true)
                                apply()
                            }
                            binding.lottieColor.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                    }

                }
            }
            "KEY_SFR_SIZE_MANUAL_3"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationTextSize.visibility = View.VISIBLE
                lottieAnimationTextSize.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationTextSize.speed = 1.0f
                lottieAnimationTextSize.playAnimation()
                lottieAnimationTextSize.repeatMode = LottieDrawable.RESTART
                lottieAnimationTextSize.repeatCount = LottieDrawable.INFINITE

                tvSize.doOnLayout{
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationTextSize.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.textsize_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.textSizePopupManual)
                        val params1 = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        params1.marginEnd = it.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
                        val params2 = RelativeLayout.LayoutParams(it.width, it.height)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params2.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        params2.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = params2
                        // This uses the same right-aligned placement as the type-cell tip,
                        // anchored to tvSize.
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            binding.lottieTextSize.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            binding.lottieTextSize.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            binding.lottieTextSize.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_SIZE_MANUAL_3",true)
                                apply()
                            }
                            binding.lottieTextSize.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                    }

                }
            }
            "KEY_SFR_COLUMN_ROW_MANUAL_7"->{
                viewBlur.visibility = View.VISIBLE
                lottieAnimationColumnRow.visibility = View.VISIBLE
                lottieAnimationColumnRow.setAnimation(R.raw.lf30_editor_j2y9l8uf)
                lottieAnimationColumnRow.speed = 1.0f
                lottieAnimationColumnRow.playAnimation()
                lottieAnimationColumnRow.repeatMode = LottieDrawable.RESTART
                lottieAnimationColumnRow.repeatCount = LottieDrawable.INFINITE

                imgCellCount.doOnLayout{
                    this@TimetableFragment.context?.let { context ->
                        val params = RelativeLayout.LayoutParams(it.width, it.height)
                        lottieAnimationColumnRow.layoutParams = params
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_manual, null)
                        val imagePopup = view.findViewById<ImageView>(R.id.img_manual_popup)
                        imagePopup.setImageResource(R.drawable.columnrow_manual)
                        view.findViewById<TextView>(R.id.txt_manual).text = context.getText(R.string.rowCloumnPopupManual)
                        val params1 = RelativeLayout.LayoutParams(
                            Common.dpToPx(16f, context),
                            Common.dpToPx(16f, context)
                        )
                        params1.marginEnd = it.width / 2
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params1.addRule(RelativeLayout.BELOW, R.id.cv_manual)
                        view.findViewById<ImageView>(R.id.img_down_arrow).setImageResource(R.drawable.down_arrow_right)
                        view.findViewById<ImageView>(R.id.img_down_arrow).layoutParams = params1
                        val params2 = RelativeLayout.LayoutParams(it.width, it.height)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                        params2.addRule(RelativeLayout.BELOW, R.id.img_down_arrow)
                        params2.topMargin = 4
                        view.findViewById<View>(R.id.view_click).layoutParams = params2
                        // This uses the same right-aligned placement as the type-cell tip,
                        // anchored to imgCellCount.
                        popupWindow = PopupWindow(view, Common.dpToPx(176f, context), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        popupWindow.showAsDropDown(it, -Common.dpToPx(176f, context) + it.width,
                            -it.height - Common.dpToPx(130f, context))
                        popupWindow.setOnDismissListener {
                            binding.lottieColumnRow.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                        }
                        view.findViewById<View>(R.id.view_click).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7",true)
                                apply()
                            }
                            binding.lottieColumnRow.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<ImageView>(R.id.img_manual_popup).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7",true)
                                apply()
                            }
                            binding.lottieColumnRow.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                        view.findViewById<TextView>(R.id.txt_manual).setOnClickListener {
                            val edit: SharedPreferences.Editor = sharedPreferences.edit()
                            edit.apply {
                                putBoolean("KEY_SFR_COLUMN_ROW_MANUAL_7",true)
                                apply()
                            }
                            binding.lottieColumnRow.visibility = View.GONE
                            binding.viewBlur.visibility = View.GONE
                            popupWindow.dismiss()
                        }
                    }

                }
            }
        }
    }

}
