package com.solladex.notebook.ui.fragments

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.util.Log
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.widget.NoteAppWidgetProvider
import java.util.Calendar
import org.json.JSONObject

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {

    companion object {
        /**
         * Kept in the companion object, so every instance shares one value: 1 after reading
         * arguments, 3 after loading a stored note.
         */
        private var noteStatus = 1
    }

    private var idNote = 0
    private var timeCreate = 0
    private lateinit var database: UserDatabase
    private var myNote: UserNoteEntity? = null
    private var password = ""
    private var reminiscentName = ""
    private var noteContent = ""
    private var backgroundColorString = "#FFFEFF9C"
    private var textColorString = "#FF000000"
    private var hexColorContrast = "#00FFFFFF"

    private var linkBackground = "basic/cute/cute_free_6.webp"

    private var pined = false

    internal var bold = 0
    internal var italic = 0
    internal var textSize = 12
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108
    private var align = 1
    private var typeBackground = 1

    private fun getDataArguments() {
        // Stays true unless the widget check below clears it, including when context is null.
        pined = true

        /**
         * Set status normal note for view
         */
        noteStatus = 1

        arguments?.let {

            /**
             * id's note
             */
            idNote =
                it.getInt("KEY_BUNDLE_ID", (Calendar.getInstance().timeInMillis / 1000).toInt())

            widthNoteAppWidget = it.getInt("KEY_ARGUMENTS_MAX_WIDTH", 72)

            heightNoteAppWidget = it.getInt("KEY_ARGUMENTS_MAX_HEIGHT", 108)
            /** Password note */
            password = it.getString("KEY_ARGUMENTS_PASSWORD", "")!!

            reminiscentName = it.getString("KEY_ARGUMENT_NAME", "")!!

            it.getString("KEY_ARGUMENTS_CONTENT_JSON")?.let { contentString ->

                val jsonObject = JSONObject(contentString)

                // getString and getInt throw JSONException when these keys are missing; the opt
                // reads below fall back to defaults.
                backgroundColorString = jsonObject.getString("backgroundColor")
                textColorString = jsonObject.getString("textColor")
                textSize = jsonObject.getInt("sizeText")
                noteContent = jsonObject.getString("content")
                bold = jsonObject.getInt("bold")
                italic = jsonObject.getInt("italic")
                align = jsonObject.optInt("align",1)

                typeBackground = jsonObject.optInt("typeBackground",1)

                linkBackground = jsonObject.optString("linkBackground","basic/cute/cute_free_6.webp")

                // When the key is absent this becomes "#00000000", not the field's initial value.
                hexColorContrast = jsonObject.optString("contrastColor","#00000000")
                Log.d("TestJson", jsonObject.optString("tesst","ok"))
            }

            // Unpin the note when no app widget shows it
            context?.let { context ->
                val widgetsIds: IntArray = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))

                // The else branch is needed because an empty array never reaches a last index, so
                // the loop alone would leave the pin set.
                if (widgetsIds.isNotEmpty()) {
                    // Unpins only when the last id is reached with no earlier match, since a match
                    // breaks out first. For ids [5, 9], idNote 7 unpins at index 1 and idNote 5
                    // stops at index 0.
                    for ((index, value) in widgetsIds.withIndex()) {
                        if (idNote == value) break
                        if (idNote != value && index == widgetsIds.size - 1) {
                            pined = false
                            // database must be initialised before this runs; the unpin is also
                            // written through the DAO.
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

    private fun loadDataView() {
        // The stored pin can still be cleared below when no widget id matches idNote.
        pined = myNote!!.pin == 1
        /**
         * Set status detail note for view
         */
        noteStatus = 3

        timeCreate = myNote!!.timeSecondCreate
        password = myNote!!.password
        reminiscentName = myNote!!.name
        // Throws if myNote is null or contentJson is not a JSON object.
        val jsonObject = JSONObject(myNote!!.contentJson)
        backgroundColorString = jsonObject.getString("backgroundColor")
        textColorString = jsonObject.getString("textColor")
        textSize = jsonObject.getInt("sizeText")
        noteContent = jsonObject.getString("content")
        bold = jsonObject.getInt("bold")
        italic = jsonObject.getInt("italic")
        align = jsonObject.optInt("align",1)

        typeBackground = jsonObject.optInt("typeBackground",1)

        linkBackground = jsonObject.optString("linkBackground","basic/cute/cute_free_6.webp")

        hexColorContrast = jsonObject.optString("contrastColor","#00000000")

        Log.d("TestJson", jsonObject.optString("tesst","ok"))

        // Unpin the note when no app widget shows it
        context?.let { context ->
            val widgetsIds: IntArray = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))

            if (widgetsIds.isNotEmpty()) {
                for ((index, value) in widgetsIds.withIndex()) {
                    if (idNote == value) break
                    if (idNote != value && index == widgetsIds.size - 1) {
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
