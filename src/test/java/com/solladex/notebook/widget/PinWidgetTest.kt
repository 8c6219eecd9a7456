package com.solladex.notebook.widget

import android.appwidget.AppWidgetProvider
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pinning a note to the home screen from each editor: the launcher accepts, the widget draws that note. */
@RunWith(RobolectricTestRunner::class)
class PinWidgetTest {
    private lateinit var host: WidgetHost
    private val providers: Map<Int, Class<out AppWidgetProvider>> = mapOf(1 to NoteAppWidgetProvider::class.java, 2 to NoteListAppWidgetProvider::class.java,
        3 to TimetableAppWidgetProvider::class.java)
    private val saved = mapOf(1 to normalNote("Buy bread"), 2 to listNote("Shop", "milk", "eggs"),
        3 to timetableNote("Week", "Mon", "Tue", "Math", "Art"))

    @Before
    fun setUp() {
        host = WidgetHost()
        host.manager.setRequestPinAppWidgetSupported(true)
    }

    @After
    fun tearDown() = resetDatabase()

    /** The home list shows the one saved note; the user opens it. */
    private fun openSaved(type: Int): MainActivity {
        storeNote(1000, type, saved[type]!!)
        val activity = launch()
        activity.findViewById<RecyclerView>(R.id.rv_my_note).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        return activity
    }

    private fun openNew(type: Int): MainActivity {
        val activity = launch()
        activity.findViewById<View>(R.id.txt_add_note).performClick()
        idle()
        activity.findViewById<View>(mapOf(1 to R.id.layout_normal_note, 2 to R.id.layout_list_note, 3 to R.id.layout_timetable)[type]!!).performClick()
        idle()
        return activity
    }

    /** Types [text] over the note's text (text note) or its title (checklist, timetable), and closes the keyboard. */
    private fun write(activity: MainActivity, type: Int, text: String) {
        if (type == 1) {
            activity.findViewById<EditText>(R.id.tv_content_note).setText(text)
            activity.findViewById<View>(R.id.txt_done).performClick()
        } else {
            activity.findViewById<View>(if (type == 2) R.id.txt_title_note_list else R.id.txt_title_timetable).performClick()
            activity.findViewById<EditText>(R.id.edt_input).setText(text)
            activity.findViewById<View>(R.id.img_done).performClick()
        }
        idle()
    }

    /** Taps the editor's pin; the user accepts the launcher's request, and the editor shows the note pinned. */
    private fun pin(activity: MainActivity, type: Int): Int {
        val pinIcon = activity.findViewById<ImageView>(R.id.img_pin)
        pinIcon.performClick()
        val id = host.acceptPin(providers[type]!!)
        assertEquals(activity.getColor(R.color.colorPrimary), ImageViewCompat.getImageTintList(pinIcon)!!.defaultColor)
        return id
    }

    /** The widget draws the note stored under its id: its text, or the editor's picture of a timetable. */
    private fun assertDrawn(id: Int, type: Int, text: String) {
        val note = dao().getNoteByID(id)!!
        assertEquals(listOf(type, 1), listOf(note.type, note.pin))
        assertTrue(note.contentJson, note.contentJson.contains(text))
        val widget = host.view(id)
        val picture = widget.findViewById<ImageView?>(R.id.img_widget)
        if (picture != null) assertTrue(picture.drawable is BitmapDrawable)
        else assertTrue(shownTexts(widget).toString(), text in shownTexts(widget))
    }

    private fun pinSaved(type: Int, text: String) {
        val id = pin(openSaved(type), type)
        assertNull(dao().getNoteByID(1000))
        assertDrawn(id, type, text)
    }

    private fun pinChanged(type: Int) {
        val activity = openSaved(type)
        write(activity, type, "Changed")
        val id = pin(activity, type)
        assertNull(dao().getNoteByID(1000))
        assertDrawn(id, type, "Changed")
    }

    private fun pinNew(type: Int) {
        val activity = openNew(type)
        write(activity, type, "Fresh")
        val id = pin(activity, type)
        assertEquals(1, dao().getAllNoteUser().size)
        assertDrawn(id, type, "Fresh")
    }

    @Test fun pinSavedTextNote() = pinSaved(1, "Buy bread")
    @Test fun pinSavedChecklist() = pinSaved(2, "milk")
    @Test fun pinSavedTimetable() = pinSaved(3, "Week")
    @Test fun pinChangedTextNote() = pinChanged(1)
    @Test fun pinChangedChecklist() = pinChanged(2)
    @Test fun pinChangedTimetable() = pinChanged(3)
    @Test fun pinNewTextNote() = pinNew(1)
    @Test fun pinNewChecklist() = pinNew(2)
    @Test fun pinNewTimetable() = pinNew(3)
}
