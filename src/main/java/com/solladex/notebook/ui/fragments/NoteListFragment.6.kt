package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.replace
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.LayoutChangeListener
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.itemjson.NoteListContent

import java.util.ArrayList

/**
 * Receives item clicks from NoteListContentAdapter and exit-dialog clicks from Exiting.
 */
class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener, Exiting.ClickExitListener {

    lateinit var itemHeader: NoteListContent.HeaderItem
    companion object{
    /**
     * Companion state, so this status and dialogExit are shared by every instance of the fragment
     * rather than kept per instance.
     */
    var noteStatusToSave = 1
    lateinit var dialogExit: Dialog

    }
    private lateinit var imgSave : ImageView
    internal var txtTarget: TextView? = null
    internal lateinit var edtInput : EditText
    internal lateinit var tvHeader : TextView

    internal lateinit var imgBold : ImageView
    internal lateinit var imgItalic : ImageView
    /**
     * The style caches use 1 for on; resetCacheEditText sets them to -1, which every check here
     * treats the same as off.
     */
    private var boldCache: Int = 0
    private var italicCache: Int = 0
    private var checkBoxCache: Int = 0
    internal var widthScreen = 0
    private lateinit var layoutBTS: RelativeLayout
    private lateinit var layoutNoteContent: RelativeLayout
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    private lateinit var noteListContentAdapter: NoteListContentAdapter
    private var positionItemSelected: Int = 0
    private lateinit var recyclerViewContent: RecyclerView
    private var refreshLayout: Boolean = false
    private lateinit var viewOutSideBottomSheet: View

    private fun configBTS() {
        // The sheet starts hidden, and with collapsing skipped it moves between hidden and
        // expanded only.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBTS)
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.isSkipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Callbacks that arrive while the fragment has no context change nothing.
                context?.let { context ->
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            this@NoteListFragment.refreshLayout = true
                            // Once the sheet is hidden, the note content is set to fill the space
                            // between the toolbar and the settings bar, with a 16dp bottom margin.
                            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            params.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
                            params.addRule(RelativeLayout.ABOVE, R.id.layout_setting_note)
                            params.bottomMargin = Common.dpToPx(16f, context)
                            layoutNoteContent.layoutParams = params
                            viewOutSideBottomSheet.visibility = View.GONE
                            Log.d("testHeight", bottomSheet.height.toString())
                        }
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
     * Stores the styles of the item about to be edited and tints each button: primary colour for
     * 1, black86 for any other value.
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
     * When there is no txtTarget, the listener is notified without saving anything.
     */
    private fun notifyItem(listener: LayoutChangeListener?) {
        if (txtTarget == null) {
            listener?.onLayoutChanged()
            return
        }
        // An edit moves the note status from 3 back to 2
        if (noteStatusToSave == 3)
            noteStatusToSave = 2
        context?.let {
            // Any edit tints the save icon back to black86.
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
            itemHeader.value = txtTarget!!.text.toString()
            itemHeader.bold = boldCache
            itemHeader.italic = italicCache
            Utils.LogD("checkInpout: ${edtInput.text}")
            tvHeader.text = edtInput.text.toString()

            // Picks the font from both flags, so bold 1 with italic 1 gives roboto_bold_italic.
            // The !! throws if the fragment has lost its context.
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
            // One-shot listener. The reset and the callback wait for the next layout of the list,
            // and the listener then removes itself.
            recyclerViewContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    resetCacheEditText()
                    listener.onLayoutChanged()
                    recyclerViewContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        // Built before any reset, because resetCacheEditText clears txtTarget and sets every cache
        // to -1.
        val item = NoteListContent.ContentItem(
                txtTarget?.text.toString(),
                checkBoxCache,
                boldCache,
                italicCache
        )
        if (listener == null) resetCacheEditText()
        // Replaces the item in place. positionItemSelected must be a valid index of listContent.
        listContent[positionItemSelected] = item
        noteListContentAdapter.resetAdapter(positionItemSelected)
    }

    /**
     * Ends editing. The next notifyItem call sees a null txtTarget and only notifies its listener.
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

        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        // The dialog is 90% of widthScreen, so 1080 gives 972. widthScreen must be set before this
        // call.
        dialogExit.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtExit: TextView = dialogExit.findViewById(R.id.txt_exit)
        txtExit.setOnClickListener {
            activity?.let { AdManager.instanceAd.showAd(it) }
            activity?.supportFragmentManager?.
            beginTransaction()?.setReorderingAllowed(true)?.replace<NotesFragment>(R.id.fragment_container)?.commit()
            dialogExit.dismiss()
        }

        val txtSave : TextView = dialogExit.findViewById(R.id.txt_save)
        txtSave.setOnClickListener {
            saveNote()
            // The rating dialog appears only when showAd returns false; with no activity the
            // result is null and no dialog is shown.
            if (activity?.let { AdManager.instanceAd.showAd(it) } == false) {
                context?.let { it1 -> Exiting.dialogRating(it1, (widthScreen * 0.9).toInt(),this, this) }
            }
            activity?.supportFragmentManager?.
            beginTransaction()?.setReorderingAllowed(true)?.replace<NotesFragment>(R.id.fragment_container)?.commit()
            dialogExit.dismiss()
        }
    }
}
