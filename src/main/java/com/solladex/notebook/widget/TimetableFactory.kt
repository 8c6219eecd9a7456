/*
 * Supplies the cells of a timetable grid to a widget collection view. onCreate parses a JSON note
 * from the intent into columns of items and reads the sizing and border settings. getCount and
 * getViewAt rely on that state, so onCreate must run first or the lateinit fields throw. Cells are
 * served row by row from a flat position. Each cell is styled by its item's bold and italic flags,
 * and background bitmaps are shared through a cache keyed on color and shape.
 */
package com.solladex.notebook.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.BitmapIndexItem
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.google.gson.Gson
import org.json.JSONObject

class TimetableFactory(val ct : Context, val intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private lateinit var arrayTimetableColumn : ArrayList<TimetableColumn>
    var countColumn : Int = 1
    var countRow : Int = 1
    var widthItem = 32
    var heightItem: Int = 50
    var lines = 1
    lateinit var remoteViews: RemoteViews
    var textSize : Int = 12
    /**
     * Cache of background bitmaps filled by checkBitmapExist; it grows by one entry per new color
     * and shape pair and is searched linearly.
     */
    lateinit var arrayListBitmapIndex : ArrayList<BitmapIndexItem>

    override fun onCreate() {
        val contentNote = intent.getStringExtra("KEY_INTENT_CONTENT_NOTE")
        textSize = intent.getIntExtra("KEY_INTENT_SIZE_TEXT", 12)

        widthItem = intent.getIntExtra("KEY_BUNDLE_WIDTH", 32)

        //Parse arrayTimetableColumn
        val jsonObject = JSONObject(contentNote!!)
        // getInt, getString and getJSONArray throw JSONException when a key is missing, while
        // lineCount and itemHeight fall back to defaults.
        typeBorder = jsonObject.getInt("typeBorder")
        borderColor = jsonObject.getString("borderColor")
        val arrayColumn = jsonObject.getJSONArray("columnList")
        lines = jsonObject.optInt("lineCount", 1)
        // Falls back to 100 here, replacing the field's initial 50.
        heightItem = jsonObject.optInt("itemHeight", 100)
        Utils.LogD("checkLines " + widthItem + " -- " + heightItem)
        arrayTimetableColumn = ArrayList()
        for(i in 0 until arrayColumn.length()) {
            val arrayItems = arrayColumn.getJSONObject(i).getJSONArray("listTimetableItem")
            val listItems = ArrayList<TimetableItem>()
            for(j in 0 until arrayItems.length()) {
                val objItem = arrayItems.getJSONObject(j)
                listItems.add(TimetableItem(objItem.getString("value"),
                    objItem.getString("textColor"),
                    objItem.getString("backgroundColor"),
                    objItem.getInt("bold"),
                    objItem.getInt("italic"),
                    objItem.getInt("isDefaultTextColor"),
                    objItem.getInt("isDefaultBackgroundColor")))
            }
            arrayTimetableColumn.add(TimetableColumn(listItems))
        }
        countColumn = arrayTimetableColumn.size
        // Row count comes from the first column only; an empty columnList makes this index throw,
        // and a column shorter than the first would throw in getViewAt.
        countRow = arrayTimetableColumn[0].listTimetableItem.size
        arrayListBitmapIndex = ArrayList()
        remoteViews = RemoteViews(ct.packageName, R.layout.widget_layout_item_table)
    }

    override fun onDataSetChanged() {

    }

    override fun onDestroy() {
        arrayTimetableColumn.clear()
    }

    override fun getCount(): Int {
        // One position per cell, e.g. 3 columns by 4 rows gives 12 positions.
        return countColumn * countRow
    }

    // Reuses a cached background bitmap for the same color and shape, creating it on first use
    private fun checkBitmapExist(colorCode : String, typeBitmap: Int) : Bitmap {
        for(i in arrayListBitmapIndex.indices) {
            // Both the color string and the shape must match exactly, so differently written codes
            // for the same color each get their own bitmap.
            if(colorCode==arrayListBitmapIndex[i].backgroundColor && typeBitmap==arrayListBitmapIndex[i].typeBitmap) {
                Utils.LogD("checkBitmapExistss $i-- ${arrayListBitmapIndex[i].bm.width}-- ${arrayListBitmapIndex[i].bm.height}")
                return arrayListBitmapIndex[i].bm
            }
        }
        val bitmap = when (typeBitmap) {
            // Width is converted from dp to pixels while the item height is passed unconverted.
            Common.BITMAP_ROUNDER_TOP -> Common.createBitmapRectangleRadiusBorderTop(ct, colorCode, heightItem.toFloat(), borderColor, Common.dpToPx(widthItem.toFloat(), ct))
            Common.BITMAP_RECTANGLE -> Common.createBitmapRectangle(ct, colorCode, heightItem.toFloat(), borderColor, Common.dpToPx(widthItem.toFloat(), ct))
            Common.BITMAP_ROUNDER -> Common.createBitmapRectangleRadiusBorder(ct, colorCode, heightItem.toFloat(), borderColor, Common.dpToPx(widthItem.toFloat(), ct))
            else -> Common.createBitmapRectangleRadiusBorderBottom(ct, colorCode, heightItem.toFloat(), borderColor, Common.dpToPx(widthItem.toFloat(), ct))
        }
        arrayListBitmapIndex.add(BitmapIndexItem(colorCode, typeBitmap, bitmap))
        return bitmap
    }

    var typeBorder = 1
    var borderColor = ""
    override fun getViewAt(position: Int): RemoteViews {
        // Positions run row by row: with 3 columns, position 7 gives row (7 - 1) / 3 = 2 and
        // column 7 % 3 = 1.
        val rowIndex :Int = (position - position % countColumn) / countColumn
        val columnIndex : Int = position % countColumn
        val item = arrayTimetableColumn[columnIndex].listTimetableItem[rowIndex]
        Utils.LogD("checkLogItem: ${Gson().toJson(item)}")
        // A fresh RemoteViews is built per call, replacing the one created in onCreate.
        remoteViews = RemoteViews(ct.packageName, R.layout.widget_item_timetable)

        //Check font of value
        val txtId = when {
            // Bold is checked before italic, so bold plus italic picks the bold-italic view,
            // italic alone the italic view, otherwise the regular one.
            item.bold == Common.BOLD -> {
                if(item.italic == Common.ITALIC)
                    R.id.txt_value_item_bold_italic
                else
                    R.id.txt_value_item_bold
            }
            item.italic == Common.ITALIC -> R.id.txt_value_item_italic
            else -> R.id.txt_value_item_regular
        }
        // Only the chosen text view is made visible here; the other three keep their visibility
        // from the layout.
        remoteViews.setViewVisibility(txtId, View.VISIBLE)
        remoteViews.setTextViewText(txtId, item.value)
        // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
        // parsed.
        remoteViews.setTextColor(txtId, Color.parseColor(item.textColor))
        remoteViews.setTextViewTextSize(txtId, TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        remoteViews.setInt(txtId, "setLines", lines)
        Utils.LogD("CheckSize: $textSize")
        // Border type 1 gives every cell a fully rounded background with 1dp padding; any other
        // value rounds only the first and last rows.
        if(typeBorder == 1) {
            remoteViews.setViewPadding(R.id.layout_item_tb, Common.dpToPx(1f, ct), Common.dpToPx(1f, ct), Common.dpToPx(1f, ct), Common.dpToPx(1f, ct))
            remoteViews.setImageViewBitmap(R.id.img_bg, checkBitmapExist(item.backgroundColor, Common.BITMAP_ROUNDER))
        }
        else {
            remoteViews.setViewPadding(R.id.layout_item_tb, Common.dpToPx(1f, ct), Common.dpToPx(0.5f, ct), Common.dpToPx(1f, ct), 0)
            // With a single row, index 0 matches the first branch, so that row gets the
            // top-rounded shape.
            when(rowIndex) {
                0 -> remoteViews.setImageViewBitmap(R.id.img_bg, checkBitmapExist(item.backgroundColor, Common.BITMAP_ROUNDER_TOP))
                countRow-1 -> remoteViews.setImageViewBitmap(R.id.img_bg, checkBitmapExist(item.backgroundColor, Common.BITMAP_ROUNDER_BOTTOM))
                else -> remoteViews.setImageViewBitmap(R.id.img_bg, checkBitmapExist(item.backgroundColor, Common.BITMAP_RECTANGLE))
            }
        }
        return remoteViews
    }

    override fun getLoadingView(): RemoteViews? {
        // Returning null lets the host show its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, consistent with hasStableIds returning true.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

}
