/*
 * Toggles one checklist row of a note from a widget tap. The intent gives a note id and a row
 * index. The receiver loads that note from UserDatabase and rebuilds its JSON content as a
 * NoteListContent with that row's checked flag flipped. It writes the new JSON back through
 * updateContentNoteById, then refreshes the note-list widgets. All of this runs synchronously
 * inside onReceive.
 */
package com.solladex.notebook.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.solladex.notebook.common.Common
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteListContent.ContentItem
import com.solladex.notebook.database.itemjson.NoteListContent.HeaderItem
import com.solladex.notebook.widget.NoteListAppWidgetProvider

import org.json.JSONObject

class ClickItemNoteListWidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            Log.d("ClickItemNoteListWidgetReceiver", "true")
        }
        Log.d("ClickItemNoteListWidgetReceiver", "1")
        // Nothing is read or written unless both context and intent are non-null; otherwise the
        // receiver only logs.
        if (context != null) {
            Log.d("ClickItemNoteListWidgetReceiver", "2")
            if (intent != null) {
              // Missing extras default to 0, so an intent without them targets note id 0 and row
              // 0.
              val idNote = intent.getIntExtra(
                    "KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET",
                    0
                )
              val rowId = intent.getIntExtra(
                    "KEY_INTENT_EXTRA_ROW_NOTE_LIST_APPWIDGET",
                    0
                )
                Log.d("ClickItemNoteListWidgetReceiver", "3--$idNote")
                val database = UserDatabase.getDatabase(context)
                // A null result means no note has this id; then nothing is changed and the widgets
                // are not refreshed.
                val userNoteEntity: UserNoteEntity? = database.userDao().getNoteByID(idNote)
                if (userNoteEntity != null) {
                    Log.d("ClickItemNoteListWidgetReceiver", "4")
                    val contentJson = userNoteEntity.contentJson

                    val jsonObject = JSONObject(contentJson)
                    var listContent: ArrayList<ContentItem> = ArrayList<ContentItem>()

                    //Filter item content note list
                    val textSize = jsonObject.getInt("textSize")
                    val typeBackground = jsonObject.getInt("typeBackground")
                    val symbol = jsonObject.getString("symbol")
                    val showCheckBox = jsonObject.getBoolean("showCheckBox")
                    val background = jsonObject.getString("background")
                    val backgroundContent = jsonObject.getString("backgroundContent")
                    val textColorContent = jsonObject.getString("textColorContent")
                    val borderColor = jsonObject.getString("borderColor")
                    // contrastColor is the only key with a fallback; each get* call here throws
                    // JSONException if its key is missing or has the wrong type, and nothing in
                    // onReceive catches it.
                    val contrastColor = jsonObject.optString("contrastColor", "#00000000")
                    // The header values are carried over unchanged and repacked into a HeaderItem
                    // when the content is saved.
                    val itemHeader = jsonObject.getJSONObject("itemHeader")
                    val value = itemHeader.getString("value")
                    val bold = itemHeader.getInt("bold")
                    val italic = itemHeader.getInt("italic")
                    val headerColor = itemHeader.getString("headerColor")
                    val jsonArray = jsonObject.getJSONArray("itemList")
                    // listContent keeps the JSON array order, so rowId is a position in itemList
                    // and must be below its length; an empty list or a larger rowId makes the
                    // toggle below throw IndexOutOfBoundsException.
                    if (jsonArray.length() > 0) {
                        val len = jsonArray.length()
                        for (i in 0 until len) {
                            val itemContent = jsonArray.getJSONObject(i)
                            val content = itemContent.getString("content")
                            val checked = itemContent.getInt("checked")
                            val boldC = itemContent.getInt("bold")
                            val italicC = itemContent.getInt("italic")
                            // Only the checked value of the rowId entry changes below: 1 becomes
                            // 0, and any other value, such as 0, becomes 1.
                            listContent.add(ContentItem(content, checked, boldC, italicC))
                        }
                    }
                    // Toggle the checked state of the tapped row
                    listContent[rowId].checked =
                        if (listContent[rowId].checked == 1) 0 else 1

                    // save content
                    val newContentJson = Common.objectNoteListToString(
                        NoteListContent(
                            textSize,
                            typeBackground,
                            symbol,
                            showCheckBox,
                            listContent,
                            background,
                            backgroundContent,
                            textColorContent,
                            borderColor,
                            HeaderItem(value, bold, italic, headerColor),
                            contrastColor
                        )
                    )
                    // The toggled content is written before updateWidgets runs, so any widget that
                    // reloads this note during the refresh sees the new checked state.
                    database.userDao().updateContentNoteById(idNote, newContentJson)

                    //Update
                    NoteListAppWidgetProvider.updateWidgets(context)
                }
            }
        }
    }
}
