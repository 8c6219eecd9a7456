/*
 * Feeds a RecyclerView of saved notes and picks one of four row layouts from each item's type: an
 * add-note tile, plain text, a checklist preview or a 3x3 timetable preview. getItemViewType reads
 * the type, onCreateViewHolder inflates the matching layout into a holder that looks up its child
 * views once, and onBindViewHolder parses the item's JSON content, builds an update-time label and
 * fills the holder. Taps are handled by the ClickMyNoteListener passed in, which gets the note's
 * type and id, plus the stored password when one is set. Holders are recycled across positions, so
 * the lock, pin tint and row visibility are set in both directions on every note bind.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.MyNoteItem
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.itemjson.NoteListContent
import java.util.Calendar
import org.json.JSONObject

/**
 * Adapter positions are indices into myNotes. A list that is changed or reassigned shows only
 * after the usual RecyclerView notify call. The listener is shared by every row.
 */
class ParamWidgetAdapter (val context : Context,
                          var myNotes : ArrayList<MyNoteItem>,
                          val listener : ClickMyNoteListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    /**
     * The stored type is used directly as the view type, so it is also the key that
     * onCreateViewHolder and onBindViewHolder switch on.
     */
    override fun getItemViewType(position: Int): Int {
        return myNotes[position].type
    }

    /**
     * Any type other than the add-note, normal and list constants falls through to the timetable
     * layout. An unknown type therefore gets a timetable holder, and onBindViewHolder then reads
     * timetable keys from its JSON.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType){
            Common.NEW_NOTE_WIDGET->{
                // Inflating with attachToRoot false lets RecyclerView attach the view itself while
                // the parent's layout params still apply.
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_add_note_widget, parent, false)
                return  ViewHolderNewNote(rootView)
            }
            Common.NORMAL_WIDGET_TYPE -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_my_note_normal, parent, false)
                return  ViewHolderNormal(rootView)
            }
            Common.LIST_WIDGET_TYPE -> {

                val rootView = LayoutInflater.from(context).inflate(R.layout.item_my_note_list, parent, false)
                return  ViewHolderList(rootView)
            }
            else -> {
                val rootView = LayoutInflater.from(context).inflate(R.layout.item_my_note_timetable, parent, false)
                return  ViewHolderTimetable(rootView)
            }
        }
    }

    override fun getItemCount(): Int {
        return myNotes.size
    }

    /**
     * Builds the row in two stages: first a time label shared by all note types, then a branch on
     * the view type that reads the keys that type needs from the JSON.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // JSONObject is built before the type check, so even the add-note entry must hold
        // parseable JSON in contentJson or binding throws JSONException.
        val myNoteItem = myNotes[position]
        //parse data  as json object
        val jsonObject = JSONObject(myNoteItem.contentJson)
        val password = myNoteItem.password
        val timeSecondUpdate = myNoteItem.timeSecondUpdate
        val pin = myNoteItem.pin
        val nameNote = myNoteItem.name
        // One Calendar is reused: the current hour, minute and millis are read first, then it is
        // moved to the update time. Reading the "now" fields after the reassignment below would
        // give the update time instead.
        val currentDate = Calendar.getInstance()
        val hourNow = currentDate.get(Calendar.HOUR_OF_DAY)
        val minuteNow = currentDate.get(Calendar.MINUTE)
        val timeNowMillisecond = currentDate.timeInMillis
        var timeUpdateString = ""
        //convert to date
        currentDate.timeInMillis = timeSecondUpdate.toLong()*1000
        val minuteUpdate = currentDate.get(Calendar.MINUTE)
        val hourUpdate = currentDate.get(Calendar.HOUR_OF_DAY)
        val dateUpdate = currentDate.get(Calendar.DAY_OF_MONTH)
        //plus 1 because month is start at 0
        val monthUpdate = currentDate.get(Calendar.MONTH) + 1
        val yearUpdate = currentDate.get(Calendar.YEAR)

        // Elapsed time is measured in real milliseconds, not calendar days. An update 23 hours ago
        // still counts as "today" even if it happened on the previous date. A negative difference,
        // where the update lies after now, also takes this branch.
        if (timeNowMillisecond - currentDate.timeInMillis < 24*60*60*1000) {// today
            // Integer division truncates to whole minutes: 9,000,000 ms gives 150 minutes.
            val timeMinute = (timeNowMillisecond - currentDate.timeInMillis) / (60*1000)
            // Whole hours win over minutes. 150 minutes shows "2h" plus the localized "ago"
            // string. 45 minutes gives 0 hours, so the next branch shows "45m".
            if ((timeMinute/60) > 0){
                timeUpdateString = "${(timeMinute/60)}h ${context.resources.getString(R.string.ago)}"
            }else {
                // Here timeMinute is under 60, so the modulo leaves it unchanged.
                timeUpdateString = "${(timeMinute%60)}m ${context.resources.getString(R.string.ago)}"
            }
        }else {
            // Between 24 and 48 hours, "yesterday" is shown only when the current time of day is
            // later than the update's. Updated 08:30, now 20:00 the next day (35.5 h): "yesterday,
            // at 08h:30m". Updated 22:15, now 10:00 two days later (35.75 h): 10:00 is earlier
            // than 22:15, so the date form below is used.
            if (hourNow * 60 + minuteNow - (hourUpdate * 60 + minuteUpdate) > 0 && timeNowMillisecond - currentDate.timeInMillis < 2*24*60*60*1000) {// yesterday
                // The label keeps only the update's hour and minute, each passed through
                // Common.addZero and joined with the localized "yesterday" and "at" strings.
                timeUpdateString ="${context.resources.getString(R.string.yesterday) + ", " + context.resources.getString(R.string.at)} ${Common.addZero(hourUpdate)}h:${Common.addZero(minuteUpdate)}m"
            }else {
                // Falls back to a month-day-year date, read from the Calendar now set to the
                // update time.
                timeUpdateString = "${Common.addZero(monthUpdate)}-${Common.addZero(dateUpdate)}-$yearUpdate"
            }
        }

        // The view type is recomputed from the item rather than taken from the holder, so the cast
        // in each branch relies on onCreateViewHolder having built the holder with the same
        // mapping.
        when(getItemViewType(position)) {
            Common.NEW_NOTE_WIDGET-> {
                holder as ViewHolderNewNote
                // The add-note tile puts its click on its inner layout, not on itemView, and reads
                // nothing from the parsed JSON.
                holder.layoutItem.setOnClickListener(View.OnClickListener { listener.onAddNewNote() })
            }
            Common.NORMAL_WIDGET_TYPE-> {
                holder as ViewHolderNormal
                // A normal note keeps its whole text under the "content" key. getString throws if
                // the key is missing.
                val content = jsonObject.getString("content")
                holder.tvValue.text = content
                holder.tvTime.text = timeUpdateString
                holder.tvNameNote.text = nameNote
                holder.itemView.setOnClickListener(View.OnClickListener {
                    // An empty password means the note is unlocked. Otherwise the stored password
                    // goes to the listener with the type and id.
                    if (password.isEmpty()) {
                        listener.onClickMyNote(Common.NORMAL_WIDGET_TYPE, myNoteItem.id)
                    }else {
                        listener.onClickMyNoteWithPass(Common.NORMAL_WIDGET_TYPE, myNoteItem.id, password)
                    }
                })
                // Only the value 1 counts as pinned. Every other value gets the neutral tint, and
                // the tint is reset each time, so a recycled holder never keeps a previous note's
                // pin color.
                if (pin == 1) {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }
                //check password are not
                if (password.isEmpty()) {
                    holder.layoutLock.visibility = View.GONE
                }else {
                    holder.layoutLock.visibility = View.VISIBLE
                }
            }
            Common.LIST_WIDGET_TYPE-> {
                holder as ViewHolderList
                // A list note's JSON holds a header object with a "value", a symbol name, a
                // showCheckBox flag and an "itemList" array. Each entry in the array has content,
                // checked, bold and italic.
                val jsonObjectHeader = jsonObject.getJSONObject("itemHeader")
                val headerValue = jsonObjectHeader.getString("value")
                val symbol = jsonObject.getString("symbol")
                val showCheckBox = jsonObject.getBoolean("showCheckBox")
                val jsonItemLists = jsonObject.getJSONArray("itemList")
                //declare to add value item
                val listItems = ArrayList<NoteListContent.ContentItem>()
                //add name note
                holder.tvNameNote.text = nameNote
                //add item
                //get all item
                if (jsonItemLists.length() > 0){
                    for (i in 0 until jsonItemLists.length()) {
                        //get item
                        val items = jsonItemLists.getJSONObject(i)
                        val value = items.getString("content")
                        val checked = items.getInt("checked")
                        val bold = items.getInt("bold")
                        val italic = items.getInt("italic")
                        listItems.add(NoteListContent.ContentItem(value, checked, bold, italic))
                    }
                }
                //check count item
                when(listItems.size) {
                    // With no items, all three rows are hidden, so their symbol and checkbox views
                    // are left as they are.
                    0-> {
                        holder.layoutRow1.visibility = View.GONE
                        holder.layoutRow2.visibility = View.GONE
                        holder.layoutRow3.visibility = View.GONE
                    }
                    1-> {
                        holder.tvValueRow1.text = listItems[0].content
                        // The first entry of Common.LIST_SYMBOL is the value meaning no symbol
                        // image. Any other symbol name is loaded from the assets folder "symbols/"
                        // and drawn at 16dp.
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            holder.imgSymbol1.visibility = View.VISIBLE
                            holder.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                        }else {
                            holder.imgSymbol1.visibility = View.GONE
                        }
                        if (showCheckBox) {
                            holder.imgCb1.visibility = View.VISIBLE
                            // A row shows the filled checkbox only when its checked value equals
                            // Common.CHECKED. Any other value gets the empty outline.
                            if (listItems[0].checked == Common.CHECKED) {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                        }else {
                            holder.imgCb1.visibility = View.GONE
                        }
                        // Row 1 is shown and rows 2 and 3 hidden, which clears whatever a recycled
                        // holder showed for a longer list.
                        holder.layoutRow1.visibility = View.VISIBLE
                        holder.layoutRow2.visibility = View.GONE
                        holder.layoutRow3.visibility = View.GONE
                    }
                    2-> {
                        // Same steps as the one-item case, repeated for the first two rows, and
                        // only row 3 is hidden.
                        holder.tvValueRow1.text = listItems[0].content
                        holder.tvValueRow2.text = listItems[1].content
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            holder.imgSymbol1.visibility = View.VISIBLE
                            holder.imgSymbol2.visibility = View.VISIBLE
                            holder.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                            // Each symbol view gets its own bitmap from a separate asset load,
                            // even though all rows use the same symbol.
                            holder.imgSymbol2.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                        }else {
                            holder.imgSymbol1.visibility = View.GONE
                            holder.imgSymbol2.visibility = View.GONE
                        }
                        if (showCheckBox) {
                            holder.imgCb1.visibility = View.VISIBLE
                            holder.imgCb2.visibility = View.VISIBLE
                            if (listItems[0].checked == Common.CHECKED) {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                            if (listItems[1].checked == Common.CHECKED) {
                                holder.imgCb2.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb2.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                        }else {
                            holder.imgCb1.visibility = View.GONE
                            holder.imgCb2.visibility = View.GONE
                        }

                        holder.layoutRow1.visibility = View.VISIBLE
                        holder.layoutRow2.visibility = View.VISIBLE
                        holder.layoutRow3.visibility = View.GONE
                    }
                    else -> {
                        // Three or more items fill all three rows. Indices 0 to 2 are safe here
                        // because this branch is reached only when the size is at least 3.
                        holder.tvValueRow1.text = listItems[0].content
                        holder.tvValueRow2.text = listItems[1].content
                        holder.tvValueRow3.text = listItems[2].content
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            holder.imgSymbol1.visibility = View.VISIBLE
                            holder.imgSymbol2.visibility = View.VISIBLE
                            holder.imgSymbol3.visibility = View.VISIBLE
                            holder.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                            holder.imgSymbol2.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                            holder.imgSymbol3.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(
                                    context, "symbols/$symbol",
                                    Common.dpToPx(16f, context)
                                )
                            )
                        }else {
                            holder.imgSymbol1.visibility = View.GONE
                            holder.imgSymbol2.visibility = View.GONE
                            holder.imgSymbol3.visibility = View.GONE
                        }
                        if (showCheckBox) {
                            holder.imgCb1.visibility = View.VISIBLE
                            holder.imgCb2.visibility = View.VISIBLE
                            holder.imgCb3.visibility = View.VISIBLE
                            if (listItems[0].checked == Common.CHECKED) {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb1.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                            if (listItems[1].checked == Common.CHECKED) {
                                holder.imgCb2.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb2.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                            if (listItems[2].checked == Common.CHECKED) {
                                holder.imgCb3.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context)))
                            } else {
                                holder.imgCb3.setImageBitmap(Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context)))
                            }
                        }else {
                            holder.imgCb1.visibility = View.GONE
                            holder.imgCb2.visibility = View.GONE
                            holder.imgCb3.visibility = View.GONE
                        }
                        holder.layoutRow1.visibility = View.VISIBLE
                        holder.layoutRow2.visibility = View.VISIBLE
                        holder.layoutRow3.visibility = View.VISIBLE
                    }
                }
                // The header text and time label are set after the row switch and apply whatever
                // the row count.
                holder.tvTitle.text = headerValue
                holder.tvTime.text = timeUpdateString
                if (pin == 1) {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }
                // Same click routing as the normal note, with the list type constant so the
                // listener can open the matching editor.
                holder.itemView.setOnClickListener(View.OnClickListener {
                    if (password.isEmpty()) {
                        listener.onClickMyNote(Common.LIST_WIDGET_TYPE, myNoteItem.id)
                    }else {
                        listener.onClickMyNoteWithPass(Common.LIST_WIDGET_TYPE, myNoteItem.id, password)
                    }
                })
                //check password are not
                if (password.isEmpty()) {
                    holder.layoutLock.visibility = View.GONE
                }else {
                    holder.layoutLock.visibility = View.VISIBLE
                }
            }

            else -> {
                holder as ViewHolderTimetable
                //see in timetable item just is only text view not use edittext
                holder.tvNameNote.text = nameNote
                // Cells are indexed [row][column]. The view named ItemRC sits at row R, column C,
                // so txtItem[1][2] is tvValueItem23.
                val txtItem = arrayOf(
                    arrayOf(holder.tvValueItem11, holder.tvValueItem12, holder.tvValueItem13),
                    arrayOf(holder.tvValueItem21, holder.tvValueItem22, holder.tvValueItem23),
                    arrayOf(holder.tvValueItem31, holder.tvValueItem32, holder.tvValueItem33))
                //get header
                val jsonObjectHeader = jsonObject.getJSONObject("itemHeader")
                val headerValue = jsonObjectHeader.getString("value")
                // typeBorder picks the cell drawables below: 1 means rounded cells, and any other
                // value means header/body/bottom borders by row.
                val typeBorder = jsonObject.getInt("typeBorder")
                val columnItemLists = ArrayList<TimetableColumn>()
                // The timetable JSON is stored column by column. Each entry of "columnList" holds
                // a "listTimetableItem" array of cells from top to bottom.
                val jsonColumnItemList = jsonObject.getJSONArray("columnList")
                for (i in 0 until jsonColumnItemList.length()) {
                    //get json item timetable list
                    val jsonItems = jsonColumnItemList.getJSONObject(i).getJSONArray("listTimetableItem")
                    val itemLists = ArrayList<TimetableItem>()
                    for (j in 0 until jsonItems.length()) {
                        val jsonItem = jsonItems.getJSONObject(j)
                        val valueItem = jsonItem.getString("value")
                        val textColor = jsonItem.getString("textColor")
                        val backgroundColor = jsonItem.getString("backgroundColor")
                        val bold = jsonItem.getInt("bold")
                        val italic = jsonItem.getInt("italic")
                        val isDefaultTextColor = jsonItem.getInt("isDefaultTextColor")
                        val isDefaultBackgroundColor = jsonItem.getInt("isDefaultBackgroundColor")
                        // Colors and styling are parsed into TimetableItem, but only the value
                        // text is drawn in this preview.
                        itemLists.add(TimetableItem(value = valueItem, textColor = textColor, backgroundColor = backgroundColor, bold = bold, italic = italic, isDefaultTextColor = isDefaultTextColor, isDefaultBackgroundColor = isDefaultBackgroundColor))
                    }
                    columnItemLists.add(TimetableColumn(listTimetableItem = itemLists))
                }
                //set value for each cell of the 3x3 preview, falling back to the first column/row
                for (column in 0 until 3) {
                    // Missing columns repeat column 0. With two columns, preview column 3 shows
                    // the first column again. An empty columnList makes the index 0 fallback throw
                    // IndexOutOfBoundsException.
                    val columnItem = if (column < columnItemLists.size) columnItemLists[column] else columnItemLists[0]
                    for (row in 0 until 3) {
                        // Missing rows repeat row 0 of the same column. A column with one cell
                        // fills all three rows with that cell's value. An empty column throws the
                        // same way.
                        val rowItem = if (row < columnItem.listTimetableItem.size) columnItem.listTimetableItem[row] else columnItem.listTimetableItem[0]
                        txtItem[row][column].text = rowItem.value
                        //change border when typeBorder have change
                        if (typeBorder == 1) {
                            // The border is set on every cell on each bind, so a recycled holder
                            // picks up this note's border style.
                            txtItem[row][column].setBackgroundResource(R.drawable.border_radius_item_timetable)
                        } else {
                            when (row) {
                                // Non-rounded mode draws a header edge on row 0 and a bottom edge
                                // on row 2, and row 1 gets a plain rectangle.
                                0 -> txtItem[row][column].setBackgroundResource(R.drawable.border_header)
                                2-> txtItem[row][column].setBackgroundResource(R.drawable.border_bottom)
                                else -> txtItem[row][column].setBackgroundResource(R.drawable.border_rectangle_item_timetable)
                            }
                        }
                    }
                }
                holder.tvHeader.text = headerValue
                holder.tvTime.text = timeUpdateString
                if (pin == 1) {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(holder.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }

                holder.itemView.setOnClickListener(View.OnClickListener {
                    // This check reads myNoteItem.password directly. It holds the same value as
                    // the password local used elsewhere.
                    if (myNoteItem.password.isEmpty()) {
                        // The listener receives the TIMETABLE_WIDGET_TYPE constant here, even when
                        // the item's own type was some other value that fell into this else
                        // branch.
                        listener.onClickMyNote(Common.TIMETABLE_WIDGET_TYPE, myNoteItem.id)
                    }else {
                        listener.onClickMyNoteWithPass(Common.TIMETABLE_WIDGET_TYPE, myNoteItem.id, password)
                    }
                })
                //check password are not
                if (password.isEmpty()) {
                    holder.layoutLock.visibility = View.GONE
                }else {
                    holder.layoutLock.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Holds the views of a plain-text note row. Each view is looked up once when the holder is
     * created, and then reused on every bind.
     */
    class ViewHolderNormal (itemView : View) :RecyclerView.ViewHolder(itemView) {
        val imgPin = itemView.findViewById<ImageView>(R.id.img_pin)
        val tvValue = itemView.findViewById<TextView>(R.id.txt_note_normal)
        val tvTime = itemView.findViewById<TextView>(R.id.txt_time_create)
        val layoutItem = itemView.findViewById<RelativeLayout>(R.id.layout_item_note)
        val layoutLock = itemView.findViewById<RelativeLayout>(R.id.layout_lock)
        val tvNameNote = itemView.findViewById<TextView>(R.id.txt_name_note)
    }

    /**
     * Holds the checklist preview views: three fixed rows, each with a text, a symbol image and a
     * checkbox image, numbered to match listItems indices 0 to 2.
     */
    class ViewHolderList (itemView: View)   : RecyclerView.ViewHolder(itemView){
        val layoutItem = itemView.findViewById<RelativeLayout>(R.id.layout_item_note)
        val tvTitle = itemView.findViewById<TextView>(R.id.txt_title_note_list)
        val layoutRow1 = itemView.findViewById<RelativeLayout>(R.id.layout_note_list_row_1)
        val layoutRow2 = itemView.findViewById<RelativeLayout>(R.id.layout_note_list_row_2)
        val layoutRow3 = itemView.findViewById<RelativeLayout>(R.id.layout_note_list_row_3)
        val tvValueRow1 = itemView.findViewById<TextView>(R.id.txt_value_line_1)
        val tvValueRow2 = itemView.findViewById<TextView>(R.id.txt_value_line_2)
        val tvValueRow3 = itemView.findViewById<TextView>(R.id.txt_value_line_3)
        val imgSymbol1 = itemView.findViewById<ImageView>(R.id.img_symbol_1)
        val imgSymbol2 = itemView.findViewById<ImageView>(R.id.img_symbol_2)
        val imgSymbol3 = itemView.findViewById<ImageView>(R.id.img_symbol_3)
        val imgCb1 = itemView.findViewById<ImageView>(R.id.img_check_box_1)
        val imgCb2 = itemView.findViewById<ImageView>(R.id.img_check_box_2)
        val imgCb3 = itemView.findViewById<ImageView>(R.id.img_check_box_3)
        val tvTime = itemView.findViewById<TextView>(R.id.txt_time_create)
        val imgPin = itemView.findViewById<ImageView>(R.id.img_pin)
        val layoutLock = itemView.findViewById<RelativeLayout>(R.id.layout_lock)
        val tvNameNote = itemView.findViewById<TextView>(R.id.txt_name_note)
    }

    /**
     * Holds the nine cells of the timetable preview. The first digit in each name is the row and
     * the second the column, which matches the txtItem grid built in onBindViewHolder.
     */
    class ViewHolderTimetable (itemView : View) : RecyclerView.ViewHolder(itemView){
        val layoutItem = itemView.findViewById<RelativeLayout>(R.id.layout_item_note)
        val tvTime = itemView.findViewById<TextView>(R.id.txt_time_create)
        val imgPin = itemView.findViewById<ImageView>(R.id.img_pin)
        val tvHeader = itemView.findViewById<TextView>(R.id.txt_title_timetable)
        val tvValueItem11 = itemView.findViewById<TextView>(R.id.txt_value_line_1_1)
        val tvValueItem12 = itemView.findViewById<TextView>(R.id.txt_value_line_1_2)
        val tvValueItem13 = itemView.findViewById<TextView>(R.id.txt_value_line_1_3)
        val tvValueItem21 = itemView.findViewById<TextView>(R.id.txt_value_line_2_1)
        val tvValueItem22 = itemView.findViewById<TextView>(R.id.txt_value_line_2_2)
        val tvValueItem23 = itemView.findViewById<TextView>(R.id.txt_value_line_2_3)
        val tvValueItem31 = itemView.findViewById<TextView>(R.id.txt_value_line_3_1)
        val tvValueItem32 = itemView.findViewById<TextView>(R.id.txt_value_line_3_2)
        val tvValueItem33 = itemView.findViewById<TextView>(R.id.txt_value_line_3_3)
        val layoutLock = itemView.findViewById<RelativeLayout>(R.id.layout_lock)
        val tvNameNote = itemView.findViewById<TextView>(R.id.txt_name_note)
    }

    /**
     * The add-note tile only needs its clickable layout.
     */
    class ViewHolderNewNote(itemView: View) : RecyclerView.ViewHolder(itemView){
        val layoutItem = itemView.findViewById<RelativeLayout>(R.id.layout_item_note)
    }

    /**
     * Receives the taps from every row. typeNote is one of the Common widget type constants, and
     * id is the tapped MyNoteItem's id.
     */
    interface ClickMyNoteListener {
        fun onClickMyNote(typeNote : Int, id : Int)
        /**
         * Called instead of onClickMyNote when the note's password is not empty. pass is the
         * password string stored on the item.
         */
        fun onClickMyNoteWithPass(typeNote: Int, id: Int, pass: String)
        /**
         * Called only from the add-note tile and carries no note data.
         */
        fun onAddNewNote()
    }

}
