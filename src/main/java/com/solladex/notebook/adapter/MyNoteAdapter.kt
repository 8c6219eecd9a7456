/*
 * Binds a list of saved notes to RecyclerView rows, with one layout for plain notes, one for
 * checklist notes, one for timetable notes and one for native ads. getItemViewType returns each
 * item's own type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it.
 * Before filling, onBindViewHolder parses the item's contentJson and builds a relative "last
 * updated" label. Each bind also installs fresh click and long-click handlers. These handlers
 * report the note id and pin value to ClickMyNoteListener, and they also pass the password when it
 * is not empty. The adapter keeps no state of its own besides myNotes.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
 * myNotes is read directly on every count, type and bind call. Changing it or replacing it needs a
 * matching notify call from the owner, or RecyclerView will index stale positions.
 */
class MyNoteAdapter(
    val context: Context,
    var myNotes: ArrayList<MyNoteItem>,
    private val widthScreen: Int,
    val listener: ClickMyNoteListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for taps on note rows. typeNote is 1 for normal notes, 2 for list notes and 3 for
     * timetables, and pin carries the item's pin value unchanged. The WithPass variants are used
     * only when the note has a non-empty password.
     */
    interface ClickMyNoteListener {
        /**
         * typeNote is sent as the Common widget-type constant of the row that was tapped.
         */
        fun onClickMyNote(typeNote: Int, id: Int)
        /**
         * Long-press reports the current pin value so the receiver can decide how to toggle it.
         */
        fun onLongClickMyNote(id: Int, pin: Int)
        fun onClickMyNoteWithPass(typeNote: Int, id: Int, pass: String)
        fun onLongClickMyNoteWithPass(id: Int, pin: Int, pass: String)
    }

    /**
     * The stored type doubles as the view type, so the viewType seen by onCreateViewHolder is
     * exactly MyNoteItem.type.
     */
    override fun getItemViewType(position: Int): Int {
        return myNotes[position].type
    }

    // View types: 1 = normal note, 2 = list note, 4 = native ad, anything else = timetable note
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row
        // itself. Passing parent still lets the layout's own layout params apply.
        val viewHolder = when (viewType) {
            Common.NORMAL_WIDGET_TYPE -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_my_note_normal,
                    parent,
                    false
                )
                ViewHolderNormal(view)
            }
            Common.LIST_WIDGET_TYPE -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_my_note_list,
                    parent,
                    false
                )
                ViewHolderList(view)
            }
            // The ad holder only wraps an empty frame. The ad view is inserted at bind time, not
            // here.
            Common.ADS_TYPE -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_ads_native,
                    parent,
                    false
                )
                ViewHolderAds(view)
            }
            else -> {
                // Any type that is not normal, list or ads ends up here. An unexpected type value
                // is therefore rendered as a timetable and must carry timetable JSON.
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_my_note_timetable,
                    parent,
                    false
                )
                ViewHolderTimetable(view)
            }
        }
        return viewHolder
    }

    /**
     * Rebinds every view a recycled holder could still show from its previous item: text,
     * visibility, tint, background and listeners. Any new widget added to a layout must be reset
     * in every branch as well.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItem = myNotes[position]
        // Parsing happens for every row, ads included. contentJson must be valid JSON even for an
        // ad item, or the JSONObject constructor throws before the ads branch is reached.
        val contentJsonObj = JSONObject(currentItem.contentJson)
        val pass = currentItem.password
        val timeSecondUpdate = currentItem.timeSecondUpdate
        val pin = currentItem.pin
        val nameNote = currentItem.name
        // One Calendar is reused. The current hour, minute and millis must be read before
        // setTimeInMillis overwrites it with the update time below.
        val calendar = Calendar.getInstance()
        val hour24hrs = calendar.get(Calendar.HOUR_OF_DAY)
        val minuteNow = calendar.get(Calendar.MINUTE)
        val currentLong = calendar.timeInMillis
        // timeSecondUpdate holds seconds. Converting to Long before multiplying by 1000 keeps
        // current epoch seconds from overflowing Int.
        calendar.setTimeInMillis(timeSecondUpdate.toLong() * 1000)
        val minute = calendar.get(Calendar.MINUTE)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val date = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)

        // Less than 24 hours old gives a relative age. Example: updated 90 minutes ago gives
        // timeMinute 90 and hourInt 1, so the label is "1h ago". At 45 minutes old, hourInt is 0
        // and the label is "45m ago". Between 24 and 48 hours old, the note counts as yesterday
        // only when its time of day is earlier than now. Example: now 10:00 and updated 26 hours
        // ago at 08:00 gives 600 − 480 > 0, so "yesterday, at 08h:00m". Anything else falls to
        // month-day-year.
        val strTimeFormat = if (currentLong - calendar.timeInMillis < 86400000) {
            // Integer division truncates toward zero, so anything under one minute shows as "0m".
            val timeMinute = (currentLong - calendar.timeInMillis) / 60000
            val hourInt = timeMinute / 60
            if (hourInt > 0) {
                "${hourInt}h ${context.getString(R.string.ago)}"
            } else {
                "${timeMinute % 60}m ${context.getString(R.string.ago)}"
            }
        } else if (hour24hrs * 60 + minuteNow - (hour * 60 + minute) > 0 && currentLong - calendar.timeInMillis < 172800000) {
            "${context.getString(R.string.yesterday)}, ${context.getString(R.string.at)} ${Common.addZero(
                hour
            )}h:${Common.addZero(minute)}m"
        } else {
            "${Common.addZero(month)}-${Common.addZero(date)}-$year"
        }

        // Branches on the item's own type rather than the holder class. The cast in each branch
        // relies on onCreateViewHolder having produced the holder for that same type.
        when (getItemViewType(position)) {
            Common.NORMAL_WIDGET_TYPE -> {

                val viewHolderNormal = holder as ViewHolderNormal
                // A normal note's JSON must contain a "content" string. getString throws when the
                // key is missing.
                val content = contentJsonObj.getString("content")

                viewHolderNormal.tvValue.text = content
                viewHolderNormal.tvTime.text = strTimeFormat
                viewHolderNormal.tvNameNote.text = nameNote

                // The lambda captures this bind's currentItem and pass. Rebinding a recycled
                // holder replaces the listener, so taps always report the item now shown.
                viewHolderNormal.itemView.setOnClickListener {
                    if (pass.isEmpty()) {
                        listener.onClickMyNote(Common.NORMAL_WIDGET_TYPE, currentItem.id)
                    } else {
                        listener.onClickMyNoteWithPass(Common.NORMAL_WIDGET_TYPE, currentItem.id, pass)
                    }
                }

                // Returning true consumes the long press, so a normal click does not also fire
                // after it.
                viewHolderNormal.itemView.setOnLongClickListener {
                    if (pass.isEmpty()) listener.onLongClickMyNote(currentItem.id, pin)
                    else listener.onLongClickMyNoteWithPass(currentItem.id, pin, pass)
                    true
                }

                // Only pin value 1 gets the primary tint. Every other value, including unexpected
                // ones, shows the neutral colour.
                if (pin == 1) {
                    ImageViewCompat.setImageTintList(viewHolderNormal.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(viewHolderNormal.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }

                // The lock overlay is shown exactly when a password is set. This matches the
                // WithPass callbacks being chosen on the same test.
                if (pass.isEmpty()) {
                    viewHolderNormal.layoutLock.visibility = View.GONE
                } else {
                    viewHolderNormal.layoutLock.visibility = View.VISIBLE
                }
            }
            Common.LIST_WIDGET_TYPE -> {
                val viewHolderList = holder as ViewHolderList

                // The list JSON needs an itemHeader object with a "value" string, plus "symbol",
                // "showCheckBox" and "itemList". Each entry in itemList needs content, checked,
                // bold and italic.
                val itemHeaderObj = contentJsonObj.getJSONObject("itemHeader")
                val strHeader = itemHeaderObj.getString("value")
                // The symbol string is used both for comparison with Common.LIST_SYMBOL[0] and as
                // a file name under the "symbols/" asset folder.
                val symbol = contentJsonObj.getString("symbol")
                val showCheckbox = contentJsonObj.getBoolean("showCheckBox")
                val itemListJsonArray = contentJsonObj.getJSONArray("itemList")

                val listContentItem = arrayListOf<NoteListContent.ContentItem>()

                viewHolderList.tvNameNote.text = nameNote

                // The guard is not needed for correctness, since a zero-length range runs no
                // iterations. An empty array just leaves listContentItem empty.
                if (itemListJsonArray.length() > 0) {
                    for (i in 0 until itemListJsonArray.length()) {
                        val itemJsonObj = itemListJsonArray.getJSONObject(i)
                        val content = itemJsonObj.getString("content")
                        val checked = itemJsonObj.getInt("checked")
                        val bold = itemJsonObj.getInt("bold")
                        val italic = itemJsonObj.getInt("italic")
                        listContentItem.add(
                            NoteListContent.ContentItem(content, checked, bold, italic)
                        )
                    }
                }

                // Only the first three entries are previewed. Any count from 3 upward takes the
                // else branch, so a list of 10 shows rows 1–3 and nothing hints at the rest.
                when (listContentItem.size) {
                    // With no entries, all three rows are hidden, so only the title, time and name
                    // remain visible.
                    0 -> {
                        viewHolderList.layoutRow1.visibility = View.GONE
                        viewHolderList.layoutRow2.visibility = View.GONE
                        viewHolderList.layoutRow3.visibility = View.GONE
                    }
                    // Every size branch sets the visibility of all three rows, not just the ones
                    // it fills. This clears rows left visible by a longer list that used this
                    // holder earlier.
                    1 -> {
                        viewHolderList.tvValueRow1.text = listContentItem[0].content
                        // Common.LIST_SYMBOL[0] means "no bullet": the symbol images are hidden.
                        // Any other value loads the same asset for every visible row at 16dp.
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            viewHolderList.imgSymbol1.visibility = View.VISIBLE
                            viewHolderList.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                        } else {
                            viewHolderList.imgSymbol1.visibility = View.GONE
                        }

                        // When showCheckbox is set, each row's box is drawn checked or unchecked
                        // from that entry's own checked flag compared with Common.CHECKED.
                        if (showCheckbox) {
                            viewHolderList.imgCb1.visibility = View.VISIBLE
                            if (listContentItem[0].checked == Common.CHECKED) {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                        } else {
                            viewHolderList.imgCb1.visibility = View.GONE
                        }

                        // Rows 2 and 3 are hidden explicitly because a recycled holder may have
                        // shown them.
                        viewHolderList.layoutRow1.visibility = View.VISIBLE
                        viewHolderList.layoutRow2.visibility = View.GONE
                        viewHolderList.layoutRow3.visibility = View.GONE
                    }
                    2 -> {
                        viewHolderList.tvValueRow1.text = listContentItem[0].content
                        viewHolderList.tvValueRow2.text = listContentItem[1].content
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            viewHolderList.imgSymbol1.visibility = View.VISIBLE
                            viewHolderList.imgSymbol2.visibility = View.VISIBLE
                            viewHolderList.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                            viewHolderList.imgSymbol2.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                        } else {
                            viewHolderList.imgSymbol1.visibility = View.GONE
                            viewHolderList.imgSymbol2.visibility = View.GONE
                        }

                        if (showCheckbox) {
                            viewHolderList.imgCb1.visibility = View.VISIBLE
                            viewHolderList.imgCb2.visibility = View.VISIBLE
                            if (listContentItem[0].checked == Common.CHECKED) {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                            if (listContentItem[1].checked == Common.CHECKED) {
                                viewHolderList.imgCb2.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb2.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                        } else {
                            viewHolderList.imgCb1.visibility = View.GONE
                            viewHolderList.imgCb2.visibility = View.GONE
                        }

                        viewHolderList.layoutRow1.visibility = View.VISIBLE
                        viewHolderList.layoutRow2.visibility = View.VISIBLE
                        viewHolderList.layoutRow3.visibility = View.GONE
                    }
                    else -> {
                        // Reaching this branch guarantees at least three entries, so indexes 0–2
                        // are in range.
                        viewHolderList.tvValueRow1.text = listContentItem[0].content
                        viewHolderList.tvValueRow2.text = listContentItem[1].content
                        viewHolderList.tvValueRow3.text = listContentItem[2].content
                        if (symbol != Common.LIST_SYMBOL[0]) {
                            viewHolderList.imgSymbol1.visibility = View.VISIBLE
                            viewHolderList.imgSymbol2.visibility = View.VISIBLE
                            viewHolderList.imgSymbol3.visibility = View.VISIBLE
                            viewHolderList.imgSymbol1.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                            viewHolderList.imgSymbol2.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                            viewHolderList.imgSymbol3.setImageBitmap(
                                Common.assetPictureToBitmapFollowTextSize(context, "symbols/$symbol", Common.dpToPx(16f, context))
                            )
                        } else {
                            viewHolderList.imgSymbol1.visibility = View.GONE
                            viewHolderList.imgSymbol2.visibility = View.GONE
                            viewHolderList.imgSymbol3.visibility = View.GONE
                        }

                        if (showCheckbox) {
                            viewHolderList.imgCb1.visibility = View.VISIBLE
                            viewHolderList.imgCb2.visibility = View.VISIBLE
                            viewHolderList.imgCb3.visibility = View.VISIBLE
                            if (listContentItem[0].checked == Common.CHECKED) {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb1.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                            if (listContentItem[1].checked == Common.CHECKED) {
                                viewHolderList.imgCb2.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb2.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                            if (listContentItem[2].checked == Common.CHECKED) {
                                viewHolderList.imgCb3.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box, Common.dpToPx(16f, context))
                                )
                            } else {
                                viewHolderList.imgCb3.setImageBitmap(
                                    Common.drawableToBitmapFollowTextSize(context, R.drawable.ic_check_box_outline_blank, Common.dpToPx(16f, context))
                                )
                            }
                        } else {
                            viewHolderList.imgCb1.visibility = View.GONE
                            viewHolderList.imgCb2.visibility = View.GONE
                            viewHolderList.imgCb3.visibility = View.GONE
                        }

                        viewHolderList.layoutRow1.visibility = View.VISIBLE
                        viewHolderList.layoutRow2.visibility = View.VISIBLE
                        viewHolderList.layoutRow3.visibility = View.VISIBLE
                    }
                }

                viewHolderList.tvTitle.text = strHeader
                viewHolderList.tvTime.text = strTimeFormat

                if (pin == 1) {
                    ImageViewCompat.setImageTintList(viewHolderList.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(viewHolderList.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }

                viewHolderList.itemView.setOnClickListener {
                    if (pass.isEmpty()) {
                        listener.onClickMyNote(Common.LIST_WIDGET_TYPE, currentItem.id)
                    } else {
                        listener.onClickMyNoteWithPass(Common.LIST_WIDGET_TYPE, currentItem.id, pass)
                    }
                }

                viewHolderList.itemView.setOnLongClickListener {
                    if (pass.isEmpty()) listener.onLongClickMyNote(currentItem.id, pin)
                    else listener.onLongClickMyNoteWithPass(currentItem.id, pin, pass)
                    true
                }

                if (pass.isEmpty()) {
                    viewHolderList.layoutLock.visibility = View.GONE
                } else {
                    viewHolderList.layoutLock.visibility = View.VISIBLE
                }
            }
            Common.ADS_TYPE -> {
                val viewHolderAds = holder as ViewHolderAds
                // A null viewAd hides the whole frame, so the row collapses instead of showing an
                // empty box.
                if (currentItem.viewAd != null) {
                    viewHolderAds.adFrame.visibility = View.VISIBLE
                    // Clears whatever the recycled frame held so it shows only this item's ad, and
                    // detaches the ad view from any frame it still sits in, since addView throws
                    // if the child has a parent.
                    viewHolderAds.adFrame.removeAllViews()
                    (currentItem.viewAd?.parent as? ViewGroup)?.removeView(currentItem.viewAd)
                    viewHolderAds.adFrame.addView(currentItem.viewAd as View)
                } else {
                    // The frame's previous children are left in place but hidden. They are cleared
                    // on the next bind that has an ad.
                    viewHolderAds.adFrame.visibility = View.GONE
                }
            }
            else -> {
                // A timetable preview is always a 3×3 grid, whatever size the stored table has.
                val viewHolderTimetable = holder as ViewHolderTimetable

                viewHolderTimetable.tvNameNote.text = nameNote

                // Outer index is the row and inner index is the column. listTvValueItem[i][j] is
                // row i+1, column j+1, matching the tvValueItem names.
                val listTvValueItem = listOf(
                    listOf(viewHolderTimetable.tvValueItem11, viewHolderTimetable.tvValueItem12, viewHolderTimetable.tvValueItem13),
                    listOf(viewHolderTimetable.tvValueItem21, viewHolderTimetable.tvValueItem22, viewHolderTimetable.tvValueItem23),
                    listOf(viewHolderTimetable.tvValueItem31, viewHolderTimetable.tvValueItem32, viewHolderTimetable.tvValueItem33)
                )

                val itemHeaderObj = contentJsonObj.getJSONObject("itemHeader")
                val strHeader = itemHeaderObj.getString("value")
                // typeBorder picks the cell background style below. The JSON must carry it as an
                // int.
                val typeBorder = contentJsonObj.getInt("typeBorder")

                // Columns are rebuilt from "columnList". Each column's "listTimetableItem" entries
                // need every key read below, or getString/getInt throws.
                val listColumns = arrayListOf<TimetableColumn>()
                val listColumnsJsonArray = contentJsonObj.getJSONArray("columnList")
                for (i in 0 until listColumnsJsonArray.length()) {
                    // Each entry of columnList is a column object, and its listTimetableItem array
                    // holds that column's cells from top to bottom.
                    val listTimetableJsonArray = listColumnsJsonArray.getJSONObject(i)
                        .getJSONArray("listTimetableItem")
                    val listTimetableItem = arrayListOf<TimetableItem>()
                    for (j in 0 until listTimetableJsonArray.length()) {
                        val timetableItem = listTimetableJsonArray.getJSONObject(j)
                        val value = timetableItem.getString("value")
                        val textColor = timetableItem.getString("textColor")
                        val backgroundColor = timetableItem.getString("backgroundColor")
                        val bold = timetableItem.getInt("bold")
                        val italic = timetableItem.getInt("italic")
                        val isDefaultTextColor = timetableItem.getInt("isDefaultTextColor")
                        val isDefaultBackgroundColor = timetableItem.getInt("isDefaultBackgroundColor")
                        listTimetableItem.add(
                            TimetableItem(
                                value,
                                textColor,
                                backgroundColor,
                                bold,
                                italic,
                                isDefaultTextColor,
                                isDefaultBackgroundColor
                            )
                        )
                    }
                    listColumns.add(TimetableColumn(listTimetableItem))
                }

                // j walks columns and i walks rows. This fills the grid column by column.
                for (j in 0 until 3) {
                    // Missing columns repeat column 0. Example: a two-column table shows columns
                    // 0, 1, 0. This needs at least one column, or listColumns[0] throws.
                    val col = if (j >= (listColumns.size)) {
                        listColumns[0]
                    } else {
                        listColumns[j]
                    }
                    for (i in 0 until 3) {
                        // Missing cells repeat the column's first cell. Example: a column with one
                        // item shows that item in all three rows. An empty column throws here.
                        val value = if (i >= col.listTimetableItem.size) {
                            col.listTimetableItem[0]
                        } else {
                            col.listTimetableItem[i]
                        }
                        // Only the text value is shown. The colours, bold and italic parsed above
                        // are not applied to the preview cells.
                        listTvValueItem[i][j].text = value.value
                        // Border type 1 is the rounded style
                        when (typeBorder) {
                            1 -> {
                                listTvValueItem[i][j].setBackgroundResource(R.drawable.border_radius_item_timetable)
                            }
                            else -> {
                                // With any non-rounded border, row 0 gets the header border, row 2
                                // the bottom border and row 1 the plain rectangle, so the three
                                // cells stack into one framed column.
                                when (i) {
                                    2 -> {
                                        listTvValueItem[i][j].setBackgroundResource(R.drawable.border_bottom)
                                    }
                                    0 -> {
                                        listTvValueItem[i][j].setBackgroundResource(R.drawable.border_header)
                                    }
                                    else -> {
                                        listTvValueItem[i][j].setBackgroundResource(R.drawable.border_rectangle_item_timetable)
                                    }
                                }
                            }
                        }
                    }
                }

                viewHolderTimetable.tvHeader.text = strHeader
                viewHolderTimetable.tvTime.text = strTimeFormat

                if (pin == 1) {
                    ImageViewCompat.setImageTintList(viewHolderTimetable.imgPin, ContextCompat.getColorStateList(context, R.color.colorPrimary))
                } else {
                    ImageViewCompat.setImageTintList(viewHolderTimetable.imgPin, ContextCompat.getColorStateList(context, R.color.black86))
                }

                // Here the password is tested through currentItem.password rather than pass. Both
                // come from the same item captured at bind, so the outcome matches the other
                // branches.
                viewHolderTimetable.itemView.setOnClickListener {
                    if (currentItem.password.isEmpty()) {
                        listener.onClickMyNote(Common.TIMETABLE_WIDGET_TYPE, currentItem.id)
                    } else {
                        listener.onClickMyNoteWithPass(Common.TIMETABLE_WIDGET_TYPE, currentItem.id, pass)
                    }
                }

                viewHolderTimetable.itemView.setOnLongClickListener {
                    if (currentItem.password.isEmpty()) listener.onLongClickMyNote(currentItem.id, pin)
                    else listener.onLongClickMyNoteWithPass(currentItem.id, pin, pass)
                    true
                }

                if (pass.isEmpty()) {
                    viewHolderTimetable.layoutLock.visibility = View.GONE
                } else {
                    viewHolderTimetable.layoutLock.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Looks up each child view once when the holder is created, so binds only assign values.
     * layoutItem is not used by the adapter.
     */
    class ViewHolderNormal(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPin: ImageView = itemView.findViewById(R.id.img_pin)
        val tvValue: TextView = itemView.findViewById(R.id.txt_note_normal)
        val tvTime: TextView = itemView.findViewById(R.id.txt_time_create)
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_note)
        val layoutLock: RelativeLayout = itemView.findViewById(R.id.layout_lock)
        val tvNameNote: TextView = itemView.findViewById(R.id.txt_name_note)
    }

    /**
     * Holds the nine grid cells individually. onBindViewHolder regroups them into a row-major 3×3
     * list.
     */
    class ViewHolderTimetable(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_note)
        val tvTime: TextView = itemView.findViewById(R.id.txt_time_create)
        val imgPin: ImageView = itemView.findViewById(R.id.img_pin)
        val tvHeader: TextView = itemView.findViewById(R.id.txt_title_timetable)
        val tvValueItem11: TextView = itemView.findViewById(R.id.txt_value_line_1_1)
        val tvValueItem12: TextView = itemView.findViewById(R.id.txt_value_line_1_2)
        val tvValueItem13: TextView = itemView.findViewById(R.id.txt_value_line_1_3)
        val tvValueItem21: TextView = itemView.findViewById(R.id.txt_value_line_2_1)
        val tvValueItem22: TextView = itemView.findViewById(R.id.txt_value_line_2_2)
        val tvValueItem23: TextView = itemView.findViewById(R.id.txt_value_line_2_3)
        val tvValueItem31: TextView = itemView.findViewById(R.id.txt_value_line_3_1)
        val tvValueItem32: TextView = itemView.findViewById(R.id.txt_value_line_3_2)
        val tvValueItem33: TextView = itemView.findViewById(R.id.txt_value_line_3_3)
        val layoutLock: RelativeLayout = itemView.findViewById(R.id.layout_lock)
        val tvNameNote: TextView = itemView.findViewById(R.id.txt_name_note)
    }

    /**
     * Each of the three preview rows has its own container, text, symbol image and checkbox image.
     * This lets the bind code hide whole rows or just their decorations.
     */
    class ViewHolderList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutItem: RelativeLayout = itemView.findViewById(R.id.layout_item_note)
        val tvTitle: TextView = itemView.findViewById(R.id.txt_title_note_list)
        val layoutRow1: RelativeLayout = itemView.findViewById(R.id.layout_note_list_row_1)
        val layoutRow2: RelativeLayout = itemView.findViewById(R.id.layout_note_list_row_2)
        val layoutRow3: RelativeLayout = itemView.findViewById(R.id.layout_note_list_row_3)
        val tvValueRow1: TextView = itemView.findViewById(R.id.txt_value_line_1)
        val tvValueRow2: TextView = itemView.findViewById(R.id.txt_value_line_2)
        val tvValueRow3: TextView = itemView.findViewById(R.id.txt_value_line_3)
        val imgSymbol1: ImageView = itemView.findViewById(R.id.img_symbol_1)
        val imgSymbol2: ImageView = itemView.findViewById(R.id.img_symbol_2)
        val imgSymbol3: ImageView = itemView.findViewById(R.id.img_symbol_3)
        val imgCb1: ImageView = itemView.findViewById(R.id.img_check_box_1)
        val imgCb2: ImageView = itemView.findViewById(R.id.img_check_box_2)
        val imgCb3: ImageView = itemView.findViewById(R.id.img_check_box_3)
        val tvTime: TextView = itemView.findViewById(R.id.txt_time_create)
        val imgPin: ImageView = itemView.findViewById(R.id.img_pin)
        val layoutLock: RelativeLayout = itemView.findViewById(R.id.layout_lock)
        val tvNameNote: TextView = itemView.findViewById(R.id.txt_name_note)
    }

    /**
     * adFrame receives the item's ad view at bind time and is hidden when the item has none.
     */
    class ViewHolderAds(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adFrame: FrameLayout = itemView.findViewById(R.id.ad_frame)
    }

    /**
     * Counts every entry in myNotes, ad items included, since ads are stored in the same list as
     * notes.
     */
    override fun getItemCount(): Int {
        return myNotes.size
    }

}
