package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Fragment that edits a grid of timetable cells plus a header, with a bottom sheet for editing and
 * an exit dialog.
 */
class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener, Exiting.ClickExitListener {

    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private lateinit var timetableAdapter: TimetableAdapter;

    private lateinit var layoutNoteContent: RelativeLayout;
    private lateinit var layoutParent: RelativeLayout;


    private lateinit var tvHeader: TextView;
    private lateinit var tvHeaderCreate: TextView;
    private lateinit var layoutBTS: RelativeLayout;
    private lateinit var viewOutSideBottomSheet: View;

    private var rowSelected: Int = 0; // which row selected
    private var columnSelected: Int = 0; // which column selected

    private lateinit var imgBgCreate: ImageView;
    private lateinit var viewContrast: View;
    private lateinit var viewContrastCreate: View;
    private lateinit var imgBgNote: ImageView;                      private lateinit var imgSave: ImageView;

    private lateinit var edtInput: EditText;

    private var txtTarget: TextView? = null;


    private var heightNote =0;                  private var widthNote =0;
    private var refreshLayout = false;


    companion object{
        lateinit var dialogExit: Dialog
        /**
         * Shared by every instance through the companion object; editing a cell moves it from 3 to
         * 2 and leaves other values alone.
         */
        var noteStatusToSave = 1
    }
    /**
     * ARGB with alpha 00, so the contrast layer starts fully transparent.
     */
    private var hexColorContrast = "#00FFFFFF"

    private var backgroundContent: String =
        "basic/cute/cute_free_6.webp"

    private var columnCount: Int = 3;


    var typeBackground: Int = 2; // 1: colour background, otherwise a picture from assets

    private var backgroundColorItemCache = "#FFFEFF9C"
    private var textColorItemCache = "#FF000000"
    private var italicCache = 0
    private var boldCache = 0;
    private var isDefaultTextColorCache = 1;
    private var isDefaultBackgroundColorCache = 1;
    private var itemHeader = TimetableItem(
        "Title",
        textColorItemDefault,
        "#00000000",
        1,
        1,
        1,
        1
    )

    /**
     * Writes the cached edit state to the selected cell, or to the header when the header is the
     * target, then clears the cache.
     */
    private fun notifyItemTable() {
        if (noteStatusToSave == 3)
            noteStatusToSave = 2;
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
        // The header is matched by reference, so a null target also takes the cell branch.
        if (txtTarget != tvHeader) {
            val item = TimetableItem(
                edtInput.text.toString(),
                textColorItemCache,
                backgroundColorItemCache,
                boldCache,
                italicCache,
                isDefaultTextColorCache,
                isDefaultBackgroundColorCache
            )
            // Storage is per column, so the column index comes first here. The adapter position
            // below is row by row: row 2, column 1 with 3 columns gives 7.
            arrayListTimetable[columnSelected].getListTimetableItem()[rowSelected] = item;
            // adapter position of the cell, cells are laid out row by row
            timetableAdapter.notifyItemChanged(rowSelected * columnCount + columnSelected);
        } else {
            // The header always stores 0 for both default flags.
            itemHeader = TimetableItem(
                edtInput.text.toString(),
                textColorItemCache,
                backgroundColorItemCache,
                boldCache,
                italicCache,
                0,
                0
            )
            tvHeader.text = edtInput.text.toString()
            tvHeader.setTextColor(Color.parseColor(textColorItemCache))
            tvHeaderCreate.text = edtInput.text.toString()
            tvHeaderCreate.setTextColor(Color.parseColor(textColorItemCache))
            // Bold and italic pick one of four fonts: bold-italic, bold, italic or regular.
            val idFont = if (boldCache == 1) {
                if (italicCache == 1) {
                    R.font.roboto_bold_italic;
                } else R.font.roboto_bold;
            } else if (italicCache == 1) R.font.roboto_italic else R.font.roboto_regular
            // The !! throws when the fragment has no context or the font cannot be loaded.
            val font: Typeface = context?.let {
                ResourcesCompat.getFont(
                    it,
                    idFont
                )
            }!!
            tvHeader.typeface = font
            tvHeaderCreate.typeface = font

        }
        // Clears the cache so the next edit does not inherit these styles.
        resetCacheEditText()
    }

    private fun configBTS() {

        bottomSheetBehavior = BottomSheetBehavior.from(layoutBTS)
        bottomSheetBehavior.isHideable = true
        // Starts hidden. Skipping the collapsed state leaves only expanded and hidden as resting
        // states.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN;
        bottomSheetBehavior.isSkipCollapsed = true;
        bottomSheetBehavior.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                context?.let {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            viewOutSideBottomSheet.visibility = View.VISIBLE;
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            // Cleared again in refreshLayout(), so one resize is requested per
                            // hide.
                            refreshLayout = true;
                            // Restores the content to fill the space between the toolbar and the
                            // settings bar, 16dp above it.
                            val layoutContent = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                            )
                            layoutContent.addRule(RelativeLayout.BELOW, R.id.layout_toolbar)
                            layoutContent.addRule(
                                RelativeLayout.ABOVE,
                                R.id.layout_setting_note
                            )
                            val bottomMarginDp = Common.dpToPx(16f, it);
                            layoutContent.bottomMargin = bottomMarginDp;
                            layoutNoteContent.layoutParams = layoutContent;
                            viewOutSideBottomSheet.visibility = View.GONE;
                        }
                        else -> {}
                    }
                }

            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun refreshLayout(widthContent : Int, heightContent : Int) {
        refreshLayout = false;
        Log.d("doOnLayout","$heightContent refreshLayout $widthContent")

        // Keeps the note at 3:2 and 90% of the space. For 1800x1000 it fits to height and gives
        // 1350x900. For 900x1000 it fits to width and gives 810x540.
        if(widthContent.toFloat()/heightContent > 1.5){ // wider than 3:2, fit to height
            widthNote = (heightContent *3*0.9/2).toInt();
            heightNote = (heightContent*0.9).toInt();
        }
        else{ // fit to width
            widthNote = (widthContent*0.9).toInt()
            heightNote = (widthContent*0.6).toInt();
        }

        val layout = RelativeLayout.LayoutParams(
            widthNote,
            heightNote
        )
        // -1 is RelativeLayout.TRUE.
        layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        layoutParent.layoutParams = layout;
        // Type 1 treats backgroundContent as a colour string. Otherwise it is an asset path under
        // background_timetable/.
        if(typeBackground==1){
            imgBgNote.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent, widthNote, heightNote))
            imgBgCreate.setImageDrawable(null)
            imgBgCreate.setBackgroundColor(Color.parseColor(backgroundContent))

        }
        else{
            context?.let{
                Log.d("doOnLayout","ok")
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/$backgroundContent",
                        widthNote,
                        heightNote
                    )
                )
                // Sized to the preview view's current width and height, not to the note.
                imgBgCreate.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/$backgroundContent",
                        imgBgCreate.width,
                        imgBgCreate.height
                    )
                )
            }
        }
        val shapeDrawable = GradientDrawable()
        shapeDrawable.shape = GradientDrawable.RECTANGLE
        shapeDrawable.setColor(Color.parseColor(hexColorContrast))
        // One twentieth of the shorter side: 1350x900 gives 45px.
        shapeDrawable.cornerRadius = Math.min(widthNote, heightNote) / 20f
        viewContrast.background = shapeDrawable
        // The preview gets a plain colour with no rounded corners.
        viewContrastCreate.setBackgroundColor(Color.parseColor(hexColorContrast));
    }


}
