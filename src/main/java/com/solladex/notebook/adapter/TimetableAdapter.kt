/*
 * Shows a timetable grid in a RecyclerView, where the data is stored column by column but adapter
 * positions run row by row: a position is split into row and column, and that column's list
 * supplies the cell at that row. Every position gets the same view type, derived from typeItem and
 * customType, so onCreateViewHolder inflates one of four layouts and onBindViewHolder styles the
 * text, builds a GradientDrawable background whose corner rounding depends on the row, and routes
 * taps to the listener. Each bound item view is tagged with its position and kept in views, which
 * getNextViewInput searches to hand a given cell to the listener.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.InfoBitmapItem
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import java.util.Vector

/**
 * getItemCount takes the row count from column 0 only, and binding indexes every column's
 * listTimetableItem by that row, so each column needs at least as many items as column 0. textSize
 * is applied in sp, and a positive line fixes the text height.
 */
class TimetableAdapter(
    var arrayTimetableColumn: ArrayList<TimetableColumn>,
    var context: Context,
    var textSize: Int,
    var typeItem: Int,
    var listener: ClickItemTimetableListener,
    var borderColor: String,
    var width: Int,
    var customType: Boolean,
    var line: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Bitmap cache keyed by color, border color, bitmap type and textSize; entries are only
     * appended, and nothing in this class removes them.
     */
    private val myBitmaps = ArrayList<InfoBitmapItem>()
    /**
     * Item views bound so far, each tagged with its position as a string, for lookup by
     * getNextViewInput.
     */
    var views = Vector<View>()

    var selectAll = false

    /**
     * Corner radius of 5 dp, converted to pixels by Common.dpToPx and shared by the three radius
     * arrays below.
     */
    private val radiusPx =
        Common.dpToPx(
            5f
        ).toFloat()
    /**
     * Eight values, one x/y pair per corner, all set to radiusPx so every corner is rounded; used
     * for the first normal layout.
     */
    private val radsBorder = floatArrayOf(
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx
    )

    /**
     * Only the first four entries are non-zero, so only the top corners get the radius.
     * radsBorderBottom is the mirror image.
     */
    private val radsBorderTop = floatArrayOf(
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx,
        0.0f,
        0.0f,
        0.0f,
        0.0f
    )

    private val radsBorderBottom = floatArrayOf(
        0.0f,
        0.0f,
        0.0f,
        0.0f,
        radiusPx,
        radiusPx,
        radiusPx,
        radiusPx
    )

    /**
     * Holder for the selectable variant of the second layout; binding uses only tvValue,
     * layoutItem and imgCheckSelect.
     */
    class ViewHolderEditType2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvValue: TextView = itemView.findViewById(R.id.txt_value_item)
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_timetable_type_2)
        val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
        val imgBlur: ImageView = itemView.findViewById(R.id.img_blur)
        val imgCheckSelect: ImageView = itemView.findViewById(R.id.img_check_select)
        val cbSelected: CheckBox = itemView.findViewById(R.id.cb_select)
    }

    class ViewHolderEditType1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvValue: TextView = itemView.findViewById(R.id.txt_value_item)
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_timetable_type_1)
        val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
        val imgBlur: ImageView = itemView.findViewById(R.id.img_blur)
        val imgCheckSelect: ImageView = itemView.findViewById(R.id.img_check_select)
        val cbSelected: CheckBox = itemView.findViewById(R.id.cb_select)
    }

    /**
     * Holders for the plain layouts, which carry no selection controls.
     */
    class ViewHolderType1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvValue: TextView = itemView.findViewById(R.id.txt_value_item)
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_timetable_type_1)
        val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
    }

    class ViewHolderType2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvValue: TextView = itemView.findViewById(R.id.txt_value_item)
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_timetable_type_2)
        val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
    }


    /**
     * Maps the view type to a layout and its holder; any type other than the three listed,
     * including the plain second type, falls through to the second plain layout. Inflating with
     * attachToRoot false lets RecyclerView attach the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View?
        when (viewType) {
            Common.TYPE_TIMETABLE_1 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_timetable_type_1, parent, false)
                return ViewHolderType1(view)
            }
            Common.TYPE_CUSTOM_TIMETABLE_1 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_table_1, parent, false)
                return ViewHolderEditType1(view)
            }
            Common.TYPE_CUSTOM_TIMETABLE_2 -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_custom_table_2, parent, false)
                return ViewHolderEditType2(view)
            }
            else -> {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_timetable_type_2, parent, false)
                return ViewHolderType2(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items are laid out row by row, one cell per column
        val row = (position - position % arrayTimetableColumn.size) / arrayTimetableColumn.size
        val column = position % arrayTimetableColumn.size
        // Throws IndexOutOfBoundsException if this column holds fewer than row + 1 items.
        val item = arrayTimetableColumn[column].listTimetableItem[row]
        // The bold and italic flags pick one of four Roboto fonts; any bold value other than
        // Common.BOLD is treated as regular weight.
        val fontFamily = when (item.bold) {
            Common.BOLD -> {
                if (item.italic == Common.ITALIC) {
                    ResourcesCompat.getFont(context, R.font.roboto_bold_italic)
                } else {
                    ResourcesCompat.getFont(context, R.font.roboto_bold)
                }
            }
            else -> {
                if (item.italic == Common.ITALIC) {
                    ResourcesCompat.getFont(context, R.font.roboto_italic)
                } else {
                    ResourcesCompat.getFont(context, R.font.roboto_regular)
                }
            }
        }

        // getItemViewType ignores the position, so the type tested here always matches the holder
        // made in onCreateViewHolder, and the cast relies on that.
        if (getItemViewType(position) == Common.TYPE_TIMETABLE_1) {
            val viewHolder = holder as ViewHolderType1
            viewHolder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            // Without a fixed line count the text grows up to three lines; when line is positive,
            // setLines sets both the minimum and maximum to line, so every cell is exactly that
            // tall and the cap of 3 is overridden.
            viewHolder.tvValue.maxLines = 3

            if (line > 0) {
                viewHolder.tvValue.setLines(line)
            }
            viewHolder.tvValue.typeface = fontFamily

            // Throws if textColor is null or is not a string that Color.parseColor accepts.
            viewHolder.tvValue.setTextColor(Color.parseColor(item.textColor!!))
            viewHolder.tvValue.text = (item.value)
            // All four corners are rounded, with the item's own fill and the adapter-wide
            // borderColor.
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_1)
                .background =
                checkBackgroundExisted(item.backgroundColor!!, borderColor, radsBorder)

            viewHolder.layoutItem.setOnClickListener {
                listener.onItemClick(column, row, position, item, viewHolder.tvValue)
            }
            // Returning true consumes the long press, so it is not followed by a normal click.
            viewHolder.layoutItem.setOnLongClickListener {
                listener.onLongItemClick(item)
                true
            }
        } else if (getItemViewType(position) == Common.TYPE_CUSTOM_TIMETABLE_1) {
            val viewHolder = holder as ViewHolderEditType1
            viewHolder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            viewHolder.tvValue.maxLines = 3

            if (line > 0) {
                viewHolder.tvValue.setLines(line)
            }
            viewHolder.tvValue.typeface = fontFamily

            viewHolder.tvValue.setTextColor(Color.parseColor(item.textColor!!))
            viewHolder.tvValue.text = (item.value)

            // The selectable variants ignore item.backgroundColor and borderColor and use one
            // fixed colour string for both fill and border.
            viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_1)
                .background =
                checkBackgroundExisted("#52000000", "#52000000", radsBorder)

            // Selectable cells report only their column and row, and no long-click listener is set
            // on them.
            viewHolder.layoutItem.setOnClickListener {
                listener.onItemClickCustom(column, row)
            }

            // The image is set in both branches, so a recycled holder never keeps the check state
            // of the cell it showed before.
            if (item.isCustom) {
                viewHolder.imgCheckSelect.setImageResource(R.drawable.ic_check_box)
            } else {
                viewHolder.imgCheckSelect.setImageResource(R.drawable.ic_check_box_outline_blank)
            }
        } else if (getItemViewType(position) == Common.TYPE_CUSTOM_TIMETABLE_2) {
            val viewHolder = holder as ViewHolderEditType2
            viewHolder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            viewHolder.tvValue.maxLines = 3

            if (line > 0) {
                viewHolder.tvValue.setLines(line)
            }

            viewHolder.tvValue.typeface = fontFamily

            viewHolder.tvValue.setTextColor(Color.parseColor(item.textColor!!))
            viewHolder.tvValue.text = (item.value)

            // Example for a column of 4 items: row 0 gets top corners, row 3 gets bottom corners,
            // and rows 1 and 2 pass null radii. A column of a single item matches the first
            // branch, so it gets only top rounding.
            if (row == 0) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted("#52000000", "#52000000", radsBorderTop)
            } else if (row == arrayTimetableColumn[column].listTimetableItem.size - 1) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted("#52000000", "#52000000", radsBorderBottom)
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted("#52000000", "#52000000", null)
            }

            viewHolder.layoutItem.setOnClickListener {
                listener.onItemClickCustom(column, row)
            }

            if (item.isCustom) {
                viewHolder.imgCheckSelect.setImageResource(R.drawable.ic_check_box)
            } else {
                viewHolder.imgCheckSelect.setImageResource(R.drawable.ic_check_box_outline_blank)
            }
        } else {
            val viewHolder = holder as ViewHolderType2
            viewHolder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            viewHolder.tvValue.maxLines = 3

            if (line > 0) {
                viewHolder.tvValue.setLines(line)
            }

            viewHolder.tvValue.typeface = fontFamily

            viewHolder.tvValue.setTextColor(Color.parseColor(item.textColor!!))
            viewHolder.tvValue.text = (item.value)

            // top
            if (row == 0) {
                // Same per-row corner choice as the selectable layout above, but with the item's
                // fill colour and the adapter's borderColor.
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted(item.backgroundColor!!, borderColor, radsBorderTop)
            } else if (row == arrayTimetableColumn[column].listTimetableItem.size - 1) {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted(item.backgroundColor!!, borderColor, radsBorderBottom)
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.layout_item_timetable_type_2)
                    .background =
                    checkBackgroundExisted(item.backgroundColor!!, borderColor, null)
            }

            // Passes the TextView so the listener can act on the tapped cell's text directly.
            viewHolder.layoutItem.setOnClickListener {
                listener.onItemClick(column, row, position, item, viewHolder.tvValue)
            }
            viewHolder.layoutItem.setOnLongClickListener {
                listener.onLongItemClick(item)
                true
            }
        }

        // Save view in viewsCache
        holder.itemView.tag = "" + position
        // The loop keeps the last cached view whose tag equals this position, which may be this
        // very view if it was cached earlier. Removing it before the add leaves this view as the
        // newest entry for the position.
        var oldView: View? = null
        for (v in views) {
            if (v.tag != null && v.tag == "" + position) {
                oldView = v
            }
        }
        oldView?.let { views.remove(it) }

        views.add(holder.itemView)
    }

    /**
     * Looks up the cached view tagged with this position, keeping the last match, and if one is
     * found, computes its row and column as onBindViewHolder does and calls onItemClick as if that
     * cell had been tapped. Returns null, without calling the listener, when no view with that tag
     * is cached, for example if the position has never been bound.
     */
    fun getNextViewInput(position: Int): View? {
        var foundView: View? = null
        for (v in views) {
            if (v.tag != null && v.tag == "" + position) {
                foundView = v
            }
        }

        foundView?.let { view ->
            val row =
                (position - position % arrayTimetableColumn.size) / arrayTimetableColumn.size
            val column = position % arrayTimetableColumn.size
            val item = arrayTimetableColumn[column].listTimetableItem[row]

            // The text view is found by the shared id txt_value_item, which all four holder types
            // look up.
            listener?.let { listener.onItemClick(column, row, position, item, view.findViewById(R.id.txt_value_item)) }
        }

        return foundView
    }

    /**
     * Example: 5 columns of 8 items give 40 positions. An empty column list returns 0 before
     * column 0 is read.
     */
    override fun getItemCount(): Int {
        return if (arrayTimetableColumn.size > 0) (arrayTimetableColumn.size * arrayTimetableColumn[0].listTimetableItem.size) else 0
    }

    // typeBitmap: 1 rounded top, 2 rounded bottom, 3 plain rectangle, otherwise rounded all around
    private fun checkBitmapExisted(color: String, borderColor: String, typeBitmap: Int): Bitmap {
        // Linear search that must match all four keys, including the adapter's current textSize,
        // so a different textSize creates new bitmaps instead of reusing older ones.
        val size = myBitmaps.size
        for (i in 0 until size) {
            if (myBitmaps[i].color == color && myBitmaps[i].borderColor == borderColor && myBitmaps[i].typeBitmap == typeBitmap && myBitmaps[i].textSize == textSize) {
                return myBitmaps[i].bitmap!!
            }
        }
        // On a miss, the bitmap type chooses the Common factory, and the new bitmap is appended to
        // the cache under the requested type. An unknown type gets the fully rounded shape but is
        // cached under its own value, so two unknown values produce separate entries with the same
        // shape.
        when (typeBitmap) {
            Common.BITMAP_ROUNDER_TOP -> {
                return Common.createBitmapRectangleRadiusBorderTop(
                    context,
                    color,
                    textSize.toFloat(),
                    borderColor,
                    width
                ).also {
                    myBitmaps.add(
                        InfoBitmapItem(
                            color,
                            borderColor,
                            textSize,
                            typeBitmap,
                            it
                        )
                    )
                }
            }
            Common.BITMAP_ROUNDER_BOTTOM -> {
                return Common.createBitmapRectangleRadiusBorderBottom(
                    context,
                    color,
                    textSize.toFloat(),
                    borderColor,
                    width
                ).also {
                    myBitmaps.add(
                        InfoBitmapItem(
                            color,
                            borderColor,
                            textSize,
                            typeBitmap,
                            it
                        )
                    )
                }
            }
            Common.BITMAP_RECTANGLE -> {
                return Common.createBitmapRectangle(
                    context,
                    color,
                    textSize.toFloat(),
                    borderColor,
                    width
                ).also {
                    myBitmaps.add(
                        InfoBitmapItem(
                            color,
                            borderColor,
                            textSize,
                            typeBitmap,
                            it
                        )
                    )
                }
            }
            Common.BITMAP_ROUNDER -> {
                return Common.createBitmapRectangleRadiusBorder(
                    context,
                    color,
                    textSize.toFloat(),
                    borderColor,
                    width
                ).also {
                    myBitmaps.add(
                        InfoBitmapItem(
                            color,
                            borderColor,
                            textSize,
                            typeBitmap,
                            it
                        )
                    )
                }
            }
            else -> {
                return Common.createBitmapRectangleRadiusBorder(
                    context,
                    color,
                    textSize.toFloat(),
                    borderColor,
                    width
                ).also {
                    myBitmaps.add(
                        InfoBitmapItem(
                            color,
                            borderColor,
                            textSize,
                            typeBitmap,
                            it
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a new GradientDrawable on every call and caches nothing, so each bind gets its own
     * drawable. Null rads is passed for middle rows of the second layout.
     */
    private fun checkBackgroundExisted(
        color: String,
        borderColor: String,
        rads: FloatArray?
    ): GradientDrawable {
        return Common.createBgDrawableItemTimeTable(color, borderColor, rads)
    }

    // 1 and 2 are the normal item layouts; 11 and 22 are their custom (selectable) variants
    override fun getItemViewType(position: Int): Int {
        // With customType set, the first timetable type maps to the first selectable type, and any
        // other typeItem maps to the second selectable type. Without it, typeItem is returned
        // unchanged.
        return if (customType) {
            when (typeItem) {
                Common.TYPE_TIMETABLE_1 -> {
                    Common.TYPE_CUSTOM_TIMETABLE_1
                }
                else -> {
                    Common.TYPE_CUSTOM_TIMETABLE_2
                }
            }
        } else {
            typeItem
        }
    }

    /**
     * onItemClick comes from taps on plain cells and from getNextViewInput, onItemClickCustom
     * comes from taps on selectable cells, and onLongItemClick comes from long presses on plain
     * cells.
     */
    interface ClickItemTimetableListener {
        fun onItemClick(
            column: Int,
            row: Int,
            position: Int,
            timetableItem: TimetableItem,
            view: TextView
        )
        fun onItemClickCustom(column: Int, row: Int)
        fun onLongItemClick(timetableItem: TimetableItem)
    }

    /**
     * Returns the live Vector, not a copy, so changes a caller makes to it also change what
     * getNextViewInput can find.
     */
    fun getViewsCache(): Vector<View> {
        return views
    }
}
