package com.solladex.notebook.ui.fragments

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.widget.NoteListAppWidgetProvider

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

class NoteListFragment : BaseFragment(),
    NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {
    private var myNote: UserNoteEntity? = null

    // 1 = data from arguments, 3 = data loaded from database
    companion object {
        /**
         * Held in the companion object, so every instance of this fragment shares one value and
         * the last load decides it.
         */
        private var noteStatusToSave = 1
    }

    var itemHeader: NoteListContent.HeaderItem? = null
    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>
    var textSize = 12
    var showCheckBox = false

    private var pined = false
    private var typeBackground = 2
    private var reminiscentName = ""
    private var password = ""
    private var timeCreate = 0
    private var sDotSymbol = Common.LIST_SYMBOL[0]
    private var idNote = 0
    private var backgroundColorContent = "#FFFFFFFF"
    private var textColorContent = "#FF000000"
    private var background = "basic/cute/cute_free_6.webp"
    private var borderColor = "#FF000000"
    private var hexColorContrast = "#00FFFFFF"
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108
    private lateinit var database: UserDatabase

    //============================================================retrieve data from bundle=======================================


    private fun getDataArguments() {
        // get dữ liệu từ bundle
        pined = true
        // Marks the note as coming from arguments before the bundle is read, since a missing
        // bundle or JSON leaves it unchanged.
        noteStatusToSave = 1
        arguments?.let {
            // With no id in the bundle, the current epoch time in seconds is used as the id.
            idNote = it.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())
            widthNoteAppWidget =it.getInt("KEY_ARGUMENTS_MAX_WIDTH", 72)
            heightNoteAppWidget =it.getInt("KEY_ARGUMENTS_MAX_HEIGHT", 108)
            password = it.getString("KEY_ARGUMENTS_PASSWORD", "")
            reminiscentName = it.getString("KEY_ARGUMENT_NAME", "")
            // Without this key nothing below runs, so pined stays true and the widget check is
            // skipped.
            it.getString("KEY_ARGUMENTS_CONTENT_JSON")?.let { json ->
                val jsonObject = JSONObject(json)
                // getInt, getString and getBoolean throw JSONException when a key is missing; only
                // contrastColor is optional.
                textSize = jsonObject.getInt("textSize")
                sDotSymbol = jsonObject.getString("symbol")
                val contentArray: JSONArray = jsonObject.getJSONArray("itemList")
                textColorContent = jsonObject.getString("textColorContent")
                typeBackground = jsonObject.getInt("typeBackground")
                background = jsonObject.getString("background")
                backgroundColorContent = jsonObject.getString("backgroundContent")
                borderColor = jsonObject.getString("borderColor")
                showCheckBox = jsonObject.getBoolean("showCheckBox")
                // A missing contrastColor falls back to "#00000000", not the field's starting
                // value "#00FFFFFF".
                hexColorContrast = jsonObject.optString("contrastColor", "#00000000")
                val headerJson = jsonObject.getJSONObject("itemHeader")
                val value = headerJson.getString("value")
                val headerBold = headerJson.getInt("bold")
                val headerItalic = headerJson.getInt("italic")
                val headerColor = headerJson.getString("headerColor")
                itemHeader = NoteListContent.HeaderItem(value, headerBold, headerItalic, headerColor)
                if (contentArray.length() > 0) {
                    for (i in 0 until contentArray.length()) {
                        val dataJO = contentArray.getJSONObject(i)
                        // listContent must be initialised before this point; items are appended
                        // without clearing earlier ones.
                        listContent.add(NoteListContent.ContentItem(dataJO.getString("content"),
                            dataJO.getInt("checked"), dataJO.getInt("bold"), dataJO.getInt("italic")))
                    }
                }
                // unpin the note when no app widget carries its id
                context?.let { ctxt ->
                    val appWidgetManager = AppWidgetManager.getInstance(ctxt)
                    // Only widgets of NoteListAppWidgetProvider are matched against the note id.
                    val componentName = ComponentName(ctxt, NoteListAppWidgetProvider::class.java)
                    val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(componentName)
                    if (appWidgetIds.isNotEmpty()) {
                        for (i in 0 until appWidgetIds.size) {
                            // A match stops the loop and keeps the pin. Reaching the last index
                            // with no match clears it: ids [5, 9] with idNote 7 unpins at i = 1.
                            if (idNote == appWidgetIds[i]) break
                            if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1) {
                                pined = false
                                // database must be initialised here; the stored pin is cleared
                                // along with the in-memory flag.
                                database.userDao().updatePinNoteById(idNote, 0)
                            }
                        }
                    } else {
                        // With no widgets placed, the note can't be pinned to any of them.
                        pined = false
                        database.userDao().updatePinNoteById(idNote, 0)
                    }
                }
            }
        }
    }

    //============================================================retrieve data from database================================
    private fun loadDataView() {
        // Marks the note as loaded from the database.
        noteStatusToSave = 3
        // myNote must be set before this call. A pin of 1 means pinned, and any other value means
        // unpinned.
        pined = myNote!!.pin == 1
        timeCreate = myNote!!.timeSecondCreate
        widthNoteAppWidget =myNote!!.maxWidth
        heightNoteAppWidget =myNote!!.maxHeight
        password = myNote!!.password
        reminiscentName = myNote!!.name
        myNote!!.contentJson.let {
            val jsonObject = JSONObject(it)
            textSize = jsonObject.getInt("textSize")
            sDotSymbol = jsonObject.getString("symbol")
            val contentArray: JSONArray = jsonObject.getJSONArray("itemList")
            textColorContent = jsonObject.getString("textColorContent")
            typeBackground = jsonObject.getInt("typeBackground")
            background = jsonObject.getString("background")
            backgroundColorContent = jsonObject.getString("backgroundContent")
            borderColor = jsonObject.getString("borderColor")
            showCheckBox = jsonObject.getBoolean("showCheckBox")
            hexColorContrast = jsonObject.optString("contrastColor", "#00000000")
            val headerJson = jsonObject.getJSONObject("itemHeader")
            val value = headerJson.getString("value")
            val headerBold = headerJson.getInt("bold")
            val headerItalic = headerJson.getInt("italic")
            val headerColor = headerJson.getString("headerColor")
            itemHeader = NoteListContent.HeaderItem(value, headerBold, headerItalic, headerColor)
            if (contentArray.length() > 0) {
                for (i in 0 until contentArray.length()) {
                    val dataJO = contentArray.getJSONObject(i)
                    listContent.add(NoteListContent.ContentItem(dataJO.getString("content"),
                        dataJO.getInt("checked"), dataJO.getInt("bold"), dataJO.getInt("italic")))
                }
            }
            // unpin the note when no app widget carries its id
            context?.let { ctxt ->
                val appWidgetManager = AppWidgetManager.getInstance(ctxt)
                val componentName = ComponentName(ctxt, NoteListAppWidgetProvider::class.java)
                val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(componentName)
                if (appWidgetIds.isNotEmpty()) {
                    for (i in 0 until appWidgetIds.size) {
                        // Same pin check as for arguments, using idNote as it already stands.
                        if (idNote == appWidgetIds[i]) break
                        if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1) {
                            pined = false
                            database.userDao().updatePinNoteById(idNote, 0)
                        }
                    }
                } else {
                    pined = false
                    database.userDao().updatePinNoteById(idNote, 0)
                }
            }
        }


    }

}
