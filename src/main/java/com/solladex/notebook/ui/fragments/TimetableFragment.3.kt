package com.solladex.notebook.ui.fragments

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.util.TypedValue
import android.widget.TextView
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.widget.TimetableAppWidgetProvider
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONObject

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {
    //region properties
    private var idNote: Int = 0
    private var timeCreate: Int = 0
    private var typeBackground = 2
    private var backgroundContent: String = "basic/cute/cute_free_6.webp"
    private var hexColorContrast = "#00FFFFFF"
    private var typeBorder = 1
    private var borderColor: String = "#FF000000"
    private var itemHeader: TimetableItem = TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1,1,1)
    private var templatePosition = 0
    private var textSize = 12
    private var password = ""
    private var reminiscentName = ""
    private var isPined = false
    private var lineCount = 1

    private var rowCount: Int = 3
    private var columnCount: Int = 3
    private var notePictureName = ""
    /**
     * These defaults are reused as the fallbacks when the arguments carry no size.
     */
    private var widthNoteAppWidget = 162
    private var heightNoteAppWidget = 108

    private lateinit var database: UserDatabase
    private lateinit var tvCheckHeight: TextView
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private var myNote: UserNoteEntity? = null
    //endregion

    companion object {
        /**
         * Being in the companion object, this value is shared by every instance of the fragment.
         * getDataArguments sets it to 1 and loadDataView sets it to 3, so whichever ran last
         * decides.
         */
        private var noteStatusToSave: Int = 1 // 1 : new note ; 3 : note already exist
    }

    //region get data from arguments
    private fun getDataArguments() {

        // The pin starts out true and is cleared only by the widget check below. If there are no
        // arguments, no content JSON or no context, it stays true.
        isPined = true
        noteStatusToSave = 1

        val arguments = arguments
        if (arguments != null) {
            // The default id is the current epoch seconds cast to Int. This fits as long as the
            // count stays below 2,147,483,647.
            idNote = arguments.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())

            widthNoteAppWidget = arguments.getInt(
                "KEY_ARGUMENTS_MAX_WIDTH",
                162
            )
            heightNoteAppWidget = arguments.getInt(
                "KEY_ARGUMENTS_MAX_HEIGHT",
                108
            )
            password =
                arguments.getString("KEY_ARGUMENTS_PASSWORD", "")
            reminiscentName =
                arguments.getString("KEY_ARGUMENT_NAME", "")

            val contentJson = arguments.getString("KEY_ARGUMENTS_CONTENT_JSON")

            if (contentJson != null) {

                val jsonObjectMain = JSONObject(contentJson)

                templatePosition = jsonObjectMain.optInt("template", 0)

                // templatePosition indexes Common.TEMPLATES directly. A stored value outside its
                // range throws here.
                loadTemplate(Common.TEMPLATES[templatePosition])

                // getInt and getString throw JSONException when a key is missing. The opt calls
                // fall back to the defaults given.
                textSize = jsonObjectMain.getInt("textSize")

                typeBackground = jsonObjectMain.getInt("typeBackground")

                backgroundContent = jsonObjectMain.getString("background")

                hexColorContrast = jsonObjectMain.optString(
                    "contrastColor",
                    "#00000000"
                )

                notePictureName = jsonObjectMain.optString("notePictureName", "")

                val jsonObjectItemHeader = jsonObjectMain.getJSONObject("itemHeader")
                val valueHeader = jsonObjectItemHeader.getString("value")
                val isBoldHeader = jsonObjectItemHeader.getInt("bold")
                val isItalicHeader = jsonObjectItemHeader.getInt("italic")
                val textColorHeader = jsonObjectItemHeader.getString("textColor")
                // The header's background is always transparent and both default flags are 1,
                // whatever the JSON holds.
                itemHeader = TimetableItem(value = valueHeader,
                    textColor = textColorHeader,
                    backgroundColor = "#00000000",
                    bold = isBoldHeader,
                    italic = isItalicHeader,
                    isDefaultTextColor = 1,
                    isDefaultBackgroundColor = 1
                )

                typeBorder = jsonObjectMain.getInt("typeBorder")
                borderColor = jsonObjectMain.getString("borderColor")

                lineCount = jsonObjectMain.optInt("lineCount", 1)
                Utils.LogD("checkLineCount: $lineCount")

                val jsonArrayColumnList = jsonObjectMain.getJSONArray("columnList")

                val sizeOfColumnList = jsonArrayColumnList.length()
                for (i in 0 until sizeOfColumnList) {

                    val jsonObjectColumn = jsonArrayColumnList.getJSONObject(i)

                    val jsonArrayTimetableItem =
                        jsonObjectColumn.getJSONArray("listTimetableItem")

                    val listTimetableItem = ArrayList<TimetableItem>()
                    val sizeOfTimetableItemList = jsonArrayTimetableItem.length()
                    for (j in 0 until sizeOfTimetableItemList) {
                        val jsonObjectTimetableItem = jsonArrayTimetableItem.getJSONObject(j)
                        val value = jsonObjectTimetableItem.getString("value")
                        val textColor = jsonObjectTimetableItem.getString("textColor")
                        val backgroundColor = jsonObjectTimetableItem.getString("backgroundColor")
                        val bold = jsonObjectTimetableItem.getInt("bold")
                        val italic = jsonObjectTimetableItem.getInt("italic")
                        val isDefaultTextColor = jsonObjectTimetableItem.getInt("isDefaultTextColor")
                        val isDefaultBackgroundColor = jsonObjectTimetableItem.getInt("isDefaultBackgroundColor")

                        listTimetableItem.add(TimetableItem(value, textColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor))
                    }

                    // Columns are appended to arrayListTimetable, which must already be
                    // initialised, or the lateinit access throws.
                    arrayListTimetable.add(TimetableColumn(listTimetableItem))

                }

                // columnCount follows the list size. rowCount takes the first column's length on
                // the assumption that all columns match. An empty columnList throws
                // IndexOutOfBoundsException.
                columnCount = arrayListTimetable.size
                rowCount = arrayListTimetable[0].listTimetableItem.size

                // kiem tra trang thai ghim noteAppwidget
                context?.let {

                    val appWidgetManager = AppWidgetManager.getInstance(it)
                    val appWidgetIds =
                        appWidgetManager.getAppWidgetIds(ComponentName(it, TimetableAppWidgetProvider::class.java))
                    if (appWidgetIds.isNotEmpty()) {
                        // The note counts as pinned only if idNote equals one of the widget ids.
                        // For ids [5, 9] and idNote 9, the loop breaks at i = 1. For idNote 7, no
                        // id matches, so at the last index the pin is cleared both in memory and
                        // in the database.
                        for (i in appWidgetIds.indices) {
                            if (idNote == appWidgetIds[i]) {
                                break
                            }
                            if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1 ) {
                                isPined = false
                                database.userDao().updatePinNoteById(idNote, 0)
                            }

                        }
                    } else {
                        isPined = false
                        database.userDao().updatePinNoteById(idNote, 0)
                    }
                }

            }
        }

        // The measuring view gets textSize in sp and lineCount lines even when there were no
        // arguments. In that case the defaults of 12 and 1 apply.
        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        tvCheckHeight.setLines(lineCount)
    }
    //endregion

    //region get data from local db
    private fun loadDataView() {

        // 3 marks a note that already exists in the database.
        noteStatusToSave = 3

        //region gan cac gia tri tu database vao cac bien tuong ung
        myNote!!.let {
            isPined = it.pin == 1
            timeCreate = it.timeSecondCreate
            // The widget size stored with the note replaces the argument defaults of 162 by 108.
            widthNoteAppWidget = it.maxWidth
            heightNoteAppWidget = it.maxHeight
            password = it.password
            reminiscentName = it.name


            val contentJson = it.contentJson

            val jsonObjectMain = JSONObject(contentJson)

            // This parses the same keys as getDataArguments. A change to the content JSON format
            // has to be made in both places.
            templatePosition = jsonObjectMain.optInt("template", 0)

            loadTemplate(Common.TEMPLATES[templatePosition])

            textSize = jsonObjectMain.getInt("textSize")

            typeBackground = jsonObjectMain.getInt("typeBackground")

            backgroundContent = jsonObjectMain.getString("background")

            hexColorContrast = jsonObjectMain.optString(
                "contrastColor",
                "#00000000"
            )

            notePictureName = jsonObjectMain.optString("notePictureName", "")

            val jsonObjectItemHeader = jsonObjectMain.getJSONObject("itemHeader")
            val valueHeader = jsonObjectItemHeader.getString("value")
            val isBoldHeader = jsonObjectItemHeader.getInt("bold")
            val isItalicHeader = jsonObjectItemHeader.getInt("italic")
            val textColorHeader = jsonObjectItemHeader.getString("textColor")

            lineCount = jsonObjectMain.optInt("lineCount", 1)
            Utils.LogD("checkLineCount: $lineCount")

            itemHeader = TimetableItem(value = valueHeader,
                textColor = textColorHeader,
                backgroundColor = "#00000000",
                bold = isBoldHeader,
                italic = isItalicHeader,
                isDefaultTextColor = 1,
                isDefaultBackgroundColor = 1
            )

            typeBorder = jsonObjectMain.getInt("typeBorder")
            borderColor = jsonObjectMain.getString("borderColor")

            val jsonArrayColumnList = jsonObjectMain.getJSONArray("columnList")
            val sizeOfColumnList = jsonArrayColumnList.length()
            for (i in 0 until sizeOfColumnList) {
                val jsonObjectColumn = jsonArrayColumnList.getJSONObject(i)

                val jsonArrayTimetableItem =
                    jsonObjectColumn.getJSONArray("listTimetableItem")

                val listTimetableItem = ArrayList<TimetableItem>()
                val sizeOfTimetableItemList = jsonArrayTimetableItem.length()
                for (j in 0 until sizeOfTimetableItemList) {
                    val jsonObjectTimetableItem = jsonArrayTimetableItem.getJSONObject(j)
                    val value = jsonObjectTimetableItem.getString("value")
                    val textColor = jsonObjectTimetableItem.getString("textColor")
                    val backgroundColor = jsonObjectTimetableItem.getString("backgroundColor")
                    val bold = jsonObjectTimetableItem.getInt("bold")
                    val italic = jsonObjectTimetableItem.getInt("italic")
                    val isDefaultTextColor = jsonObjectTimetableItem.getInt("isDefaultTextColor")
                    val isDefaultBackgroundColor = jsonObjectTimetableItem.getInt("isDefaultBackgroundColor")

                    listTimetableItem.add(TimetableItem(value, textColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor))
                }

                arrayListTimetable.add(TimetableColumn(listTimetableItem))
            }

            columnCount = arrayListTimetable.size
            rowCount = arrayListTimetable[0].listTimetableItem.size

            // This is the same pin check as in getDataArguments, run against the note's own id.
            context?.let { _context ->
                val appWidgetManager = AppWidgetManager.getInstance(_context)
                val appWidgetIds =
                    appWidgetManager.getAppWidgetIds(ComponentName(_context, TimetableAppWidgetProvider::class.java))
                if (appWidgetIds.isNotEmpty()) {
                    for (i in appWidgetIds.indices) {
                        if (idNote == appWidgetIds[i]) {
                            break
                        }
                        if (idNote != appWidgetIds[i] && i == appWidgetIds.size - 1 ) {
                            isPined = false
                            database.userDao().updatePinNoteById(idNote, 0)
                        }

                    }
                } else {
                    isPined = false
                    database.userDao().updatePinNoteById(idNote, 0)
                }
            }

        }

        tvCheckHeight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

        tvCheckHeight.setLines(lineCount)
    }
    //endregion


}
