package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.LayoutChangeListener
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.itemjson.NoteListContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.min

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {

    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    private lateinit var noteListContentAdapter: NoteListContentAdapter
    lateinit var edtInput: EditText
    private lateinit var imgSave: ImageView
    private lateinit var imgBgNote: ImageView
    private lateinit var imgBackgroundContent: ImageView
    private lateinit var viewContrast: View
    lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var recyclerViewContent: RecyclerView
    private lateinit var layoutParent: RelativeLayout

    private var background = "basic/cute/cute_free_6.webp"
    private var hexColorContrast: String = "#00FFFFFF"
    private var backgroundColorContent: String = "#FFFFFFFF"
    private var borderColor: String = "#FF000000"
    private var typeBackground: Int = 2
    private var positionItemSelected = 0

    private var widthNote = 200
    private var heightNote = 300
    var txtTarget: TextView? = null
    private var refreshLayout: Boolean = false

    private val handlesPin = Handler()
    private val handlesSave = Handler()

    // Flag save item note list
    override fun onDataSaveChange() {
        Log.d("onDataSaveChange", "success")
        // Only status 3 is lowered to 2. Other values are left unchanged.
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
        // A new empty item with every flag at 0 is always appended at the end of the list,
        // whatever position was clicked.
        var contentItem = NoteListContent.ContentItem("", 0, 0, 0)
        listContent.add(contentItem)

        noteListContentAdapter.resetAdapter(position)
        val viewTreeObserver = recyclerViewContent.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (listContent.size > 0) {
                    // Runs once after the next layout pass, so the appended row's view exists
                    // before selectItemEdit asks the adapter for it.
                    recyclerViewContent.scrollToPosition(listContent.size)
                }
                selectItemEdit(position)
                // Removing the listener here keeps it from firing on every later layout.
                recyclerViewContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /** Handle click item note */
    override fun onClickItemNoteList(position: Int) {
        selectItemEdit(position)
    }

    /** select item to edit and configKeyBoard Input */
    private fun selectItemEdit(position: Int) {
        // With no item being edited, the view is read at once. Otherwise the selection waits for
        // the layout callback passed to notifyItem.
        if (txtTarget == null) {
            var txtView = noteListContentAdapter.getViewCache(position)
            if (txtView != null) {
                edtInput.setText("")
                edtInput.setText(txtView.text)
                // Places the cursor after the last character.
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

    override fun onLongClickItem(position: Int, viewClick: View) {
        // show dialog delete item note list
        val location = IntArray(2)
        viewClick.getLocationOnScreen(location)
        context?.let {
            Common.hideSoftKeyboard(edtInput, it)
            // Places the dialog just below and right of the pressed view's top-left corner on
            // screen.
            Common.showDialogDeleteItemNote(it, (location[0] + 10), (location[1] + 24)) {
                // The list can shrink before the delete is confirmed, so a stale position is
                // ignored rather than removed.
                if (position < listContent.size) {
                    listContent.removeAt(position)
                    noteListContentAdapter.resetAdapter()
                }
            }
        }
    }

    /** Change status checked for item note */
    override fun onChangeChecked(position: Int) {

        notifyItem(object : LayoutChangeListener {
            override fun onLayoutChanged() {
                // Only 1 counts as checked, so any other value toggles to 1.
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

    override fun onStop() {
        // Drops pending callbacks so none of them run after the fragment has stopped.
        handlesPin.removeCallbacksAndMessages(null)
        handlesSave.removeCallbacksAndMessages(null)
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
        refreshLayout = false
        // The note height takes the shorter side and the width is two thirds of it. For 1080x1920
        // this gives 720x1080.
        if (widthContent > heightContent) {
            heightNote = heightContent
            widthNote = heightNote * 2 / 3
        } else {
            heightNote = widthContent
            widthNote = heightNote * 2 / 3
        }
        val params = RelativeLayout.LayoutParams(widthNote, heightNote)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        // The content area is 90% of the note on each side, centered. For a 720x1080 note that is
        // 648x972.
        val paramsContent = RelativeLayout.LayoutParams((widthNote * 0.9).toInt(), (heightNote * 0.9).toInt())
        paramsContent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        layoutParent.layoutParams = paramsContent
        imgBgNote.layoutParams = params
        viewContrast.layoutParams = params
        context?.let {
            // Type 1 passes the background path as-is. Any other type loads it from the
            // background_notelist asset folder.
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
            // The colour is #AARRGGBB, so the default "#00FFFFFF" is fully transparent.
            drawable.setColor(Color.parseColor(hexColorContrast))
            // The radius is a twentieth of the shorter side, so 720x1080 gives 36px.
            drawable.cornerRadius = min(widthNote, heightNote) / 20.0f
            viewContrast.background = drawable

            imgBackgroundContent.setImageBitmap(
                Common.createBitmapBackgroundContentNoteList(
                    it,
                    backgroundColorContent, borderColor,
                    (widthNote * 0.9).toInt(), (heightNote * 0.9).toInt()
                )
            )
        }
    }

    companion object {
        lateinit var dialogExit: Dialog
        /**
         * Kept in the companion, so every instance of this fragment shares one value.
         */
        var noteStatusToSave = 1
    }
}
