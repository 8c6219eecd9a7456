/*
 * Opens a saved or new note of each type in its editor, taps the pin icon and has WidgetHost
 * accept the launcher's request. It then checks that the note is stored under the new widget's id,
 * pinned and drawn. setUp builds a fresh host and lets the AppWidgetManager shadow support pin
 * requests. tearDown resets the database and clears Utils.cachePinWidget and
 * Common.CURRENT_FRAGMENT, statics that would otherwise reach the next test. providers and saved
 * are keyed by note type 1 to 3, as are the nine one-line tests built on pinSaved, pinChanged and
 * pinNew.
 */
package com.solladex.notebook.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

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
    fun tearDown() {
        resetDatabase()
        Utils.cachePinWidget = null
        Common.CURRENT_FRAGMENT = null
    }

    /** The home list shows the one saved note; the user opens it. */
    private fun openSaved(type: Int): MainActivity {
        // Id 1000 is the only stored note, so the home list's card at position 0 is that note.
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
        // The add menu's entry is picked by type; !! fails for a type outside 1 to 3.
        activity.findViewById<View>(mapOf(1 to R.id.layout_normal_note, 2 to R.id.layout_list_note, 3 to R.id.layout_timetable)[type]!!).performClick()
        idle()
        return activity
    }

    /** Taps the editor's pin; the user accepts the launcher's request, and the editor shows the note pinned. */
    private fun pin(activity: MainActivity, type: Int): Int {
        val pinIcon = activity.findViewById<ImageView>(R.id.img_pin)
        pinIcon.performClick()
        // acceptPin takes the highest id bound for the provider, the widget the launcher made for
        // this request.
        val id = host.acceptPin(providers[type]!!)
        // A colorPrimary tint on the pin icon is how the editor shows the note pinned.
        assertEquals(activity.getColor(R.color.colorPrimary), ImageViewCompat.getImageTintList(pinIcon)!!.defaultColor)
        return id
    }

    /** The note is stored under the widget's id, pinned, and the widget draws it. */
    private fun assertDrawn(id: Int, type: Int, text: String) {
        val note = dao().getNoteByID(id)!!
        assertEquals(listOf(type, 1), listOf(note.type, note.pin))
        assertTrue(note.contentJson, note.contentJson.contains(text))
        host.assertDraws(id, text)
    }

    private fun pinSaved(type: Int, text: String) {
        val id = pin(openSaved(type), type)
        // The saved note is no longer under 1000 but under the widget's id.
        assertNull(dao().getNoteByID(1000))
        assertDrawn(id, type, text)
    }

    private fun pinChanged(type: Int) {
        val activity = openSaved(type)
        activity.write(type, "Changed")
        val id = pin(activity, type)
        // Edits made before pinning must reach the note stored under the widget's id.
        assertNull(dao().getNoteByID(1000))
        assertDrawn(id, type, "Changed")
    }

    private fun pinNew(type: Int) {
        val activity = openNew(type)
        activity.write(type, "Fresh")
        val id = pin(activity, type)
        // Pinning a new note leaves exactly one user note, the one under the widget's id.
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

    @Test
    fun pinningRedrawsOnlyThePinnedWidget() {
        val layouts = mapOf(1 to R.layout.normal_note_app_widget, 2 to R.layout.note_list_app_widget_2, 3 to R.layout.timetable_note_app_widget)
        for (type in 1..3) {
            val other = host.place(providers[type]!!, layouts[type]!!)
            // The host recreates views on every update, so the same view object for an unrelated
            // widget of that type shows that pinning sent it no update.
            val before = host.view(other)
            pin(openNew(type), type)
            assertSame(before, host.view(other))
        }
    }

    /** The user removes two widgets with neighbouring ids, the newer first and the other a second later. */
    @Test
    fun removedWidgetsLeaveEachNoteUnderAnIdOfItsOwn() {
        // type * 10 + number gives two widgets per type with neighbouring ids: 12, 13, 22, 23, 32,
        // 33.
        for (type in 1..3) for (number in 2..3) storeNote(type * 10 + number, type, saved[type]!!)
        fun remove(number: Int) {
            for (type in 1..3) host.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(host.app, providers[type]!!)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, type * 10 + number))
            host.deliver()
        }
        remove(3)
        // Busy-waits until the wall-clock second changes, so that the two removals fall in
        // different seconds.
        val second = System.currentTimeMillis() / 1000
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(10)
        remove(2)
        val notes = dao().getAllNoteUser()
        // Each type must end with two notes with ids above 1,000,000, one for each removed widget,
        // so no two removals share an id.
        assertEquals(listOf(2, 2, 2), (1..3).map { type -> notes.count { it.type == type && it.id > 1_000_000 } })
    }

    @Test
    fun aRefusedPinRequestShowsHowToPinByHand() {
        // With pin requests unsupported, the tap shows the dialog with its video tutorial entry
        // visible. The saved note stays the only one, still under 1000.
        host.manager.setRequestPinAppWidgetSupported(false)
        openSaved(1).findViewById<View>(R.id.img_pin).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_open_video_tutorial).isShown)
        assertEquals(1000, dao().getAllNoteUser().single().id)
    }
}
