/*
 * Shows a note's lines as a RecyclerView list, followed by one extra row for adding a line. Each
 * line row is styled from the adapter-wide text size, colour, symbol and checkbox settings and
 * from the item's own bold, italic and checked flags. Every click goes to
 * ClickItemNoteListListener with the position the row had when it was bound. Bound line TextViews
 * are kept in views, tagged with that position, so getViewCache can find one. The caller edits
 * listContent itself and then calls resetAdapter or insertItem, which refresh rows and then call
 * onDataSaveChange.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.database.itemjson.NoteListContent

import java.util.Vector

/**
 * The annotation limits the whole adapter to Android P (API 28) or later. listContent is shared
 * with the caller and only read here, and sizeText is a size in sp. colorText is parsed with
 * Color.parseColor on every bind, so a string it cannot parse throws IllegalArgumentException.
 */
@RequiresApi(Build.VERSION_CODES.P)
class NoteListContentAdapter(
    val context: Context,
    private val listContent: ArrayList<NoteListContent.ContentItem>,
    val listener: ClickItemNoteListListener,
    var imgAddressSymbol: String,
    var showCheckBox: Boolean,
    var sizeText: Int,
    var colorText: String,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds line TextViews whose tag is the position string they were last bound to;
     * onBindViewHolder keeps at most one entry per tag.
     */
    var views = Vector<TextView>()

    // 1: a note line, 2: the trailing "add item" row
    override fun getItemViewType(position: Int): Int {
        // The add row always sits at index listContent.size: with 3 lines, positions 0 to 2 are
        // type 1 and position 3 is type 2.
        return if (position < listContent.size) {
            1
        } else {
            2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.item_list_note, parent, false)
            ViewHolderContent(view)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.item_add_note_list, parent, false)
            ViewHolderAddItem(view)
        }

    }

    /**
     * Positions passed here are the ones captured at the last bind, so they are only current if
     * rows were rebound after the list changed.
     */
    interface ClickItemNoteListListener {
        fun onClickItemNoteList(position: Int)

        fun onLongClickItem(position: Int, viewClick: View)

        fun onClickAddItemNoteList(position: Int)

        fun onChangeChecked(position: Int)

        fun onDataSaveChange()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == 1) {
            holder as ViewHolderContent
            val item = listContent[position]
            // Bold and italic flags pick one of four Roboto fonts; only an exact match with
            // Common.BOLD or Common.ITALIC counts as set.
            val font: Typeface = if (item.bold == Common.BOLD) {
                if (item.italic == Common.ITALIC) {
                    context.resources.getFont(R.font.roboto_bold_italic)
                } else {
                    context.resources.getFont(R.font.roboto_bold)
                }
            } else {
                if (item.italic == Common.ITALIC) {
                    context.resources.getFont(R.font.roboto_italic)
                } else {
                    context.resources.getFont(R.font.roboto_regular)
                }
            }
            holder.tvValueLine.typeface = font
            holder.tvValueLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeText.toFloat())
            holder.tvValueLine.setTextColor(Color.parseColor(colorText))
            holder.imgSymbol.setColorFilter(Color.parseColor(colorText))
            holder.frameLine.setBackgroundColor(Color.parseColor(colorText))

            // Any symbol other than the first entry of Common.LIST_SYMBOL is loaded from the
            // symbols asset folder at the text's pixel size; the first entry hides the image.
            if (imgAddressSymbol != Common.LIST_SYMBOL[0]) {
                holder.imgSymbol.visibility = View.VISIBLE
                holder.imgSymbol.setImageBitmap(
                    Common.assetPictureToBitmapFollowTextSize(
                        context,
                        "symbols/$imgAddressSymbol",
                        Common.spToPx(sizeText.toFloat(), context)
                    )
                )
            } else {
                holder.imgSymbol.visibility = View.GONE
            }

            if (showCheckBox) {
                holder.imgCheckBox.visibility = View.VISIBLE
                holder.imgCheckBox.setColorFilter(Color.parseColor(colorText))
                holder.viewCheckbox.visibility = View.VISIBLE
                // The checkbox is resized to the text size in pixels, so it grows and shrinks with
                // the line's font.
                val params: ViewGroup.LayoutParams = holder.imgCheckBox.layoutParams
                params.height = Common.spToPx(sizeText.toFloat(), context)
                params.width = Common.spToPx(sizeText.toFloat(), context)
                holder.imgCheckBox.layoutParams = params
                if (item.checked == Common.CHECKED) {
                    holder.imgCheckBox.setImageResource(R.drawable.ic_check_box)
                } else {
                    holder.imgCheckBox.setImageResource(R.drawable.ic_check_box_outline_blank)
                }
            } else {
                holder.imgCheckBox.visibility = View.GONE
                holder.viewCheckbox.visibility = View.GONE
            }

            holder.tvValueLine.text = listContent[position].content
            // These lambdas capture this bind's position, which is why insertItem rebinds every
            // row after the insert point.
            holder.layoutNoteItem.setOnClickListener {
                listener.onClickItemNoteList(position)
            }

            holder.viewCheckbox.setOnClickListener {
                listener.onChangeChecked(position)
            }

            holder.layoutNoteItem.setOnLongClickListener {
                listener.onLongClickItem(position, holder.layoutNoteItem)
                // Returning true consumes the long press, so a normal click does not also fire.
                true
            }

            holder.tvValueLine.tag = "" + position
            // Entries tagged with this position are collected first and removed after the loop,
            // since removing from a Vector while iterating it throws. The holder's own TextView,
            // now retagged, is removed too and then added back once.
            val listClear: ArrayList<TextView> = ArrayList()
            for (view in views) {
                if (view.tag != null && view.tag == position.toString() + "") {
                    listClear.add(view)
                }
            }
            for (view in listClear) {
                views.remove(view)
            }
            views.add(holder.tvValueLine)
        } else {
            holder as ViewHolderAddItem
            // The add row gets a 2 px outline in the text colour with 16 px rounded corners.
            val background: GradientDrawable = GradientDrawable().also {
                it.shape = GradientDrawable.RECTANGLE
                it.setStroke(2, Color.parseColor(colorText))
                // cornerRadii takes an x and y radius for each of the four corners, hence eight
                // values.
                val radius: FloatArray = floatArrayOf(
                    16f,
                    16f,
                    16f,
                    16f,
                    16f,
                    16f,
                    16f,
                    16f,
                )
                it.cornerRadii = radius
            }
            holder.layoutAddItem.setBackground(background)
            holder.imgAdd.setColorFilter(Color.parseColor(colorText))
            holder.layoutAddItem.setOnClickListener {
                listener.onClickAddItemNoteList(position)
            }
        }
    }

    class ViewHolderContent(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val layoutNoteItem: RelativeLayout
        val imgSymbol: ImageView
        val tvValueLine: TextView
        val imgCheckBox: ImageView
        val frameLine: FrameLayout
        val viewCheckbox: View

        init {
            layoutNoteItem = itemView.findViewById(R.id.layout_note_list_item)
            imgSymbol = itemView.findViewById(R.id.img_symbol)
            tvValueLine = itemView.findViewById(R.id.txt_value_line)
            imgCheckBox = itemView.findViewById(R.id.img_check_box)
            frameLine = itemView.findViewById(R.id.frame_layout_line)
            viewCheckbox = itemView.findViewById(R.id.view_click_checkbox)
        }
    }

    class ViewHolderAddItem(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val layoutAddItem: RelativeLayout
        val imgAdd: ImageView

        init {
            layoutAddItem = itemView.findViewById(R.id.layout_add_item_note_list)
            imgAdd = itemView.findViewById(R.id.img_add_item)
        }
    }

    /**
     * Returns the first cached TextView tagged with this position, or null if no row for it has
     * been bound.
     */
    fun getViewCache(position: Int): TextView? {
        for (item in views) {
            if (item.tag != null && item.tag == position.toString() + "") {
                return item
            }
        }
        return null
    }

    override fun getItemCount(): Int {
        // One more than the line count, for the trailing add row.
        return listContent.size + 1
    }

    /**
     * Rebinds every row, then tells the listener to save.
     */
    fun resetAdapter() {
        notifyDataSetChanged()
        listener.onDataSaveChange()
    }

    fun resetAdapter(position: Int) {
        // Rebinds only this row, then tells the listener to save.
        notifyItemChanged(position)
        listener.onDataSaveChange()
    }

    /**
     * The caller must have already added the line to listContent. For example, with 4 lines after
     * inserting at 1, itemCount is 5, so rows 1 to 4 are rebound.
     */
    fun insertItem(position: Int) {
        notifyItemInserted(position)
        // The rows after it, the add row too, are bound again so their listeners report their new
        // positions.
        notifyItemRangeChanged(position, itemCount - position)
        listener.onDataSaveChange()
    }
}
