/*
 * Builds the rows of a home-screen widget's list from a note serialized as JSON in the launching
 * Intent. onCreate parses that JSON once into listContent plus display settings (text size,
 * symbol, checkbox flag, colour). The widget framework then calls getCount and getViewAt for each
 * position, and every row is styled from those shared fields. onCreate must run before the other
 * calls, because the lateinit fields are first assigned there.
 */
package com.solladex.notebook.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.database.itemjson.NoteListContent

import org.json.JSONObject

class ListNoteFactory(val ct: Context, val intent: Intent): RemoteViewsService.RemoteViewsFactory {
    /**
     * Filled in onCreate, read by getCount/getViewAt and cleared in onDestroy; row positions index
     * straight into it.
     */
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    private lateinit var sContent: String
    /**
     * Defaults to 0 when the Intent lacks the extra; it is copied into each row's click fill-in
     * intent.
     */
    private var idAppwidget = 0
    private var showCheckBox = true
    private var sizeText = 16.0f
    private var symbol = Common.LIST_SYMBOL[1]
    /**
     * Must be a string Color.parseColor accepts, such as "#RRGGBB", or every getViewAt call throws
     * IllegalArgumentException.
     */
    private var colorTextContent = ""

    override fun onCreate() {
        // The !! throws NullPointerException if the launching Intent carries no note JSON.
        sContent = intent.getStringExtra("KEY_INTENT_CONTENT_NOTE")!!
        idAppwidget = intent.getIntExtra("KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET",0)

        // JSONObject getters throw JSONException on a missing key or wrong type, so each of these
        // keys, and each item's four keys, must be present.
        val obj = JSONObject(sContent)
        sizeText = obj.getInt("textSize").toFloat()
        symbol = obj.getString("symbol")
        showCheckBox = obj.getBoolean("showCheckBox")
        val jArr = obj.getJSONArray("itemList")
        colorTextContent = obj.getString("textColorContent")
        listContent = ArrayList()
        // With an empty itemList the list stays empty and getCount returns 0.
        if (jArr.length() > 0){
            for (index in 0 until jArr.length()){
                val child = jArr.getJSONObject(index)
                val content = child.getString("content")
                val checked = child.getInt("checked")
                val bold = child.getInt("bold")
                val italic = child.getInt("italic")
                listContent.add(
                    NoteListContent.ContentItem(
                    content, checked, bold, italic
                )
                )
            }
        }
    }

    override fun onDestroy() {
        listContent.clear()
    }

    override fun getCount(): Int {
        return listContent.size
    }

    /**
     * Each row layout holds four text views, one per style, and exactly one is made visible. For
     * example, an item with bold == Common.BOLD and a non-ITALIC italic value shows
     * txt_value_line_bold and hides the regular, italic and bold-italic views.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val rowView = RemoteViews(ct.packageName, R.layout.item_list_note_appwidget)
        val item = listContent[position]

        // The row background uses the same colour as the text.
        rowView.setInt(R.id.frame_layout_line, "setBackgroundColor", Color.parseColor(colorTextContent))

        if (item.bold == Common.BOLD){
            if (item.italic == Common.ITALIC){
                rowView.setTextColor(R.id.txt_value_line_bold_italic, Color.parseColor(colorTextContent))
                rowView.setTextViewTextSize(R.id.txt_value_line_bold_italic, TypedValue.COMPLEX_UNIT_SP, sizeText)
                rowView.setTextViewText(R.id.txt_value_line_bold_italic, item.content)
                rowView.setViewVisibility(R.id.txt_value_line_bold_italic, View.VISIBLE)
                rowView.setViewVisibility(R.id.txt_value_line_regular, View.GONE)
                rowView.setViewVisibility(R.id.txt_value_line_bold, View.GONE)
                rowView.setViewVisibility(R.id.txt_value_line_italic, View.GONE)
            }
            else{
                rowView.setTextColor(R.id.txt_value_line_bold, Color.parseColor(colorTextContent))
                rowView.setTextViewTextSize(R.id.txt_value_line_bold, TypedValue.COMPLEX_UNIT_SP, sizeText)
                rowView.setTextViewText(R.id.txt_value_line_bold, item.content)
                rowView.setViewVisibility(R.id.txt_value_line_bold, View.VISIBLE)
                rowView.setViewVisibility(R.id.txt_value_line_regular, View.GONE)
                rowView.setViewVisibility(R.id.txt_value_line_italic, View.GONE)
                rowView.setViewVisibility(R.id.txt_value_line_bold_italic, View.GONE)

            }
        }
        else if (item.italic == Common.ITALIC){
            rowView.setTextColor(R.id.txt_value_line_italic, Color.parseColor(colorTextContent))
            rowView.setTextViewTextSize(R.id.txt_value_line_italic, TypedValue.COMPLEX_UNIT_SP, sizeText)
            rowView.setTextViewText(R.id.txt_value_line_italic, item.content)
            rowView.setViewVisibility(R.id.txt_value_line_bold_italic, View.GONE)
            rowView.setViewVisibility(R.id.txt_value_line_regular, View.GONE)
            rowView.setViewVisibility(R.id.txt_value_line_bold, View.GONE)
            rowView.setViewVisibility(R.id.txt_value_line_italic, View.VISIBLE)
        }
        else{
            rowView.setTextColor(R.id.txt_value_line_regular, Color.parseColor(colorTextContent))
            rowView.setTextViewTextSize(R.id.txt_value_line_regular, TypedValue.COMPLEX_UNIT_SP, sizeText)
            rowView.setTextViewText(R.id.txt_value_line_regular, item.content)
            rowView.setViewVisibility(R.id.txt_value_line_bold_italic, View.GONE)
            rowView.setViewVisibility(R.id.txt_value_line_regular, View.VISIBLE)
            rowView.setViewVisibility(R.id.txt_value_line_bold, View.GONE)
            rowView.setViewVisibility(R.id.txt_value_line_italic, View.GONE)
        }

        // This view only receives the text size; no text is set on it here.
        rowView.setTextViewTextSize(R.id.txt_value_line_set_size, TypedValue.COMPLEX_UNIT_SP, sizeText)
        // When symbol equals the first entry of Common.LIST_SYMBOL, both symbol images are hidden
        // with GONE and take no space.
        if (symbol != Common.LIST_SYMBOL[0]){
            rowView.setInt(R.id.img_symbol, "setColorFilter", Color.parseColor(colorTextContent))
            rowView.setViewVisibility(R.id.img_symbol, View.VISIBLE)
            // INVISIBLE keeps this view's layout space without drawing it, although it gets the
            // same bitmap as img_symbol.
            rowView.setViewVisibility(R.id.img_symbol_set_size, View.INVISIBLE)
            // The asset path is "symbols/" plus the symbol string, and the bitmap is sized from
            // sizeText converted through Common.spToPx, so it scales with the text.
            rowView.setImageViewBitmap(R.id.img_symbol, Common.assetPictureToBitmapFollowTextSize(ct, "symbols/" + symbol, Common.spToPx(sizeText, ct)))
            rowView.setImageViewBitmap(R.id.img_symbol_set_size, Common.assetPictureToBitmapFollowTextSize(ct, "symbols/" + symbol, Common.spToPx(sizeText, ct)))
        }
        else{
            rowView.setViewVisibility(R.id.img_symbol, View.GONE)
            rowView.setViewVisibility(R.id.img_symbol_set_size, View.GONE)
        }
        if (showCheckBox){
            val fillInIntent = Intent()
            fillInIntent.putExtra("KEY_INTENT_EXTRA_ROW_NOTE_LIST_APPWIDGET", position)
            fillInIntent.putExtra("KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET", idAppwidget)
            // Under RemoteViews rules this fill-in only fires if the collection view has a pending
            // intent template. The extras carry the row position and widget id.
            rowView.setOnClickFillInIntent(R.id.layout_note_list_item, fillInIntent)
            rowView.setViewVisibility(R.id.img_check_box, View.VISIBLE)
            rowView.setViewVisibility(R.id.img_check_box_set_size, View.INVISIBLE)
            // Any checked value other than Common.CHECKED draws the blank outline box.
            if (item.checked == Common.CHECKED){
                rowView.setImageViewBitmap(R.id.img_check_box, Common.drawableToBitmapFollowTextSize(ct, R.drawable.ic_check_box, Common.spToPx(sizeText, ct)))
                rowView.setImageViewBitmap(R.id.img_check_box_set_size, Common.drawableToBitmapFollowTextSize(ct, R.drawable.ic_check_box, Common.spToPx(sizeText, ct)))
            }
            else{
                rowView.setImageViewBitmap(R.id.img_check_box, Common.drawableToBitmapFollowTextSize(ct, R.drawable.ic_check_box_outline_blank, Common.spToPx(sizeText, ct)))
                rowView.setImageViewBitmap(R.id.img_check_box_set_size, Common.drawableToBitmapFollowTextSize(ct, R.drawable.ic_check_box_outline_blank, Common.spToPx(sizeText, ct)))
            }
            // Only img_check_box is tinted; the INVISIBLE sizing copy is never drawn.
            rowView.setInt(R.id.img_check_box, "setColorFilter", Color.parseColor(colorTextContent))

        }
        else{
            rowView.setViewVisibility(R.id.img_check_box, View.GONE)
            rowView.setViewVisibility(R.id.img_check_box_set_size, View.GONE)
        }

        return rowView
    }

    /**
     * Returning null lets the framework show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * The position doubles as the id, and hasStableIds reports true.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * The list is not reloaded here, so rows keep the content parsed in onCreate.
     */
    override fun onDataSetChanged() {
    }
}
