/*
 * Places the three widget kinds through WidgetHost, stores a note under each widget's id and pins
 * it, then checks what the widget draws and what a tap on it, a checklist row or its picture
 * starts. kinds holds provider, layout and default content for note types 1, 2 and 3, so
 * drawn(type) indexes it with type - 1. JUnit builds a new instance, and so a new WidgetHost, for
 * every test, and the database is reset after each.
 */
package com.solladex.notebook.widget

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.dao
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.TimetableFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Widgets that draw a note: what they show, and what a tap on them does. */
@RunWith(RobolectricTestRunner::class)
class DrawnWidgetTest {
    private val host = WidgetHost()
    private val kinds = listOf(
        Triple(NoteAppWidgetProvider::class.java, R.layout.normal_note_app_widget, normalNote("Buy bread")),
        Triple(NoteListAppWidgetProvider::class.java, R.layout.note_list_app_widget_2, listNote("Shop", "milk", "eggs")),
        Triple(TimetableAppWidgetProvider::class.java, R.layout.timetable_note_app_widget, timetableNote("Week", "Mon", "Tue", "Math", "Art")))

    @After
    fun tearDown() = resetDatabase()

    /** A widget of note kind [type] (1..3) showing [content]. */
    private fun drawn(type: Int, content: String = kinds[type - 1].third): Int {
        // The note is stored under the widget id itself with pin 1 before the update broadcast, so
        // the provider finds it when it draws. For example, drawn(2) places a checklist widget
        // showing Shop, milk and eggs.
        val (provider, layout) = kinds[type - 1]
        val id = host.place(provider, layout)
        storeNote(id, type, content)
        dao().updatePinNoteById(id, 1)
        host.update(provider, id)
        return id
    }

    @Test
    fun tappingADrawnWidgetOpensItsNotesEditor() {
        val editors = listOf(NormalNoteFragment::class.java to R.id.tv_content_note, NoteListFragment::class.java to R.id.txt_title_note_list,
            TimetableFragment::class.java to R.id.txt_title_timetable)
        for ((type, shown) in listOf(1 to "Buy bread", 2 to "Shop", 3 to "Week")) {
            val id = drawn(type)
            val activity = host.tap(id)
            // editors follows the order of kinds. The tap must open the matching editor showing
            // the note's text or title, and the note stays pinned.
            assertTrue(editors[type - 1].first.isInstance(activity.screen()))
            assertEquals(shown, activity.findViewById<TextView>(editors[type - 1].second).text.toString())
            assertEquals("type $type", 1, dao().getNoteByID(id)!!.pin)
            activity.finish()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tickingAChecklistItemOnTheWidget() {
        // Only the first "checked":0 becomes 1, so rows 0 and 1 start with different check-box
        // bitmaps.
        val id = drawn(2, listNote("Shop", "milk", "eggs").replaceFirst("\"checked\":0", "\"checked\":1"))
        fun box(row: Int): Bitmap {
            val list = host.view(id).findViewById<ListView>(R.id.lv_note_list)
            // Each row is built from the RemoteViews the list adapter returns. Native graphics
            // mode makes sameAs compare real pixels.
            val view = (list.adapter.getItem(row) as RemoteViews).apply(host.app, list)
            return (view.findViewById<ImageView>(R.id.img_check_box).drawable as BitmapDrawable).bitmap
        }
        assertFalse(box(0).sameAs(box(1)))
        // After row 1 is tapped, the stored JSON must show eggs checked. Both boxes then draw
        // alike, so the widget was redrawn from the saved change.
        host.tapRow(host.view(id).findViewById(R.id.lv_note_list), 1)
        assertTrue(dao().getNoteByID(id)!!.contentJson.contains("{\"content\":\"eggs\",\"checked\":1"))
        assertTrue(box(0).sameAs(box(1)))
    }

    @Test
    fun savingANoteThatSitsOnAWidgetRedrawsIt() {
        for (type in 1..3) {
            val id = drawn(type)
            val activity = host.tap(id)
            // write edits the text for type 1 and the title for 2 and 3. deliver hands the
            // broadcasts the save sends to the providers before the widget is checked.
            activity.write(type, "Renamed")
            activity.findViewById<View>(R.id.img_save).performClick()
            host.deliver()
            assertTrue(dao().getNoteByID(id)!!.contentJson.contains("Renamed"))
            host.assertDraws(id, "Renamed")
            activity.finish()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun timetableWidgetDrawsItsRowsOrItsSavedPicture() {
        val rows = drawn(3)
        assertEquals(listOf("Week", "Mon", "Tue", "Math", "Art"), shownTexts(host.view(rows)))

        // A 40 x 30 picture is saved as table. A timetable whose picture field names it must draw
        // that image in img_widget at the same size instead of its rows.
        Common.saveBitmapToJPG(host.app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "table")
        val picture = drawn(3, timetableNote("Week", "Mon", "Tue", picture = "table"))
        val shown = host.view(picture).findViewById<ImageView>(R.id.img_widget)
        assertEquals(listOf(40, 30), (shown.drawable as BitmapDrawable).bitmap.let { listOf(it.width, it.height) })
        shown.performClick()
        val started = shadowOf(host.app).nextStartedActivity
        // The picture's tap starts the timetable editor action with the widget's own id.
        assertEquals(listOf("ACTION_START_TIMETABLE_FRAGMENT", picture), listOf(started.action, started.getIntExtra("KEY_BUNDLE_ID", -1)))
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun textWidgetsDrawTheirBackgroundAtTheirSizeInPixels() {
        fun background(id: Int) = (host.view(id).findViewById<ImageView>(R.id.img_bg_normal_widget).drawable as BitmapDrawable).bitmap
        val empty = host.place(NoteAppWidgetProvider::class.java, R.layout.normal_note_app_widget)
        // At xxhdpi 1 dp is 3 px, so 216 x 324 px is 72 x 108 dp. The empty widget and the drawn
        // text note must get the same bitmap size.
        assertEquals(listOf(216, 324), background(empty).let { listOf(it.width, it.height) })
        assertEquals(listOf(216, 324), background(drawn(1)).let { listOf(it.width, it.height) })
    }
}
