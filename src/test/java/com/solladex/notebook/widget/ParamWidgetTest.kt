/*
 * Places widgets that have no note and follows them into ParamWidgetFragment, where the user picks
 * a new or stored note for the widget. choose taps a card in that fragment's list. save clicks the
 * editor's save, delivers the broadcasts it sends and checks that the note sits under the widget's
 * id, pinned, and is drawn. The tests cover what empty widgets show and start, a new checklist, an
 * existing text note, and a locked timetable on a device without biometrics.
 */
package com.solladex.notebook.widget

import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.TimetableFragment
import com.solladex.notebook.ui.fragments.input.ParamWidgetFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

/** A widget placed from the launcher's picker has no note: its empty layout leads to ParamWidgetFragment. */
@RunWith(RobolectricTestRunner::class)
class ParamWidgetTest {
    private val host = WidgetHost()

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun emptyWidgetsOpenParamWidgetForTheirType() {
        val normal = host.place(NoteAppWidgetProvider::class.java, R.layout.normal_note_app_widget)
        val list = host.place(NoteListAppWidgetProvider::class.java, R.layout.note_list_app_widget_2)
        val table = host.place(TimetableAppWidgetProvider::class.java, R.layout.timetable_note_app_widget)
        val header = host.app.getString(R.string.header)
        // An empty text widget shows no text at all, while the checklist and timetable widgets
        // show only the header string.
        assertEquals(listOf<String>(), shownTexts(host.view(normal)))
        assertEquals(listOf(header), shownTexts(host.view(list)))
        assertEquals(listOf(header), shownTexts(host.view(table)))

        // Each click must start the _EMPTY widget action with the widget's own id and its type 1,
        // 2 or 3. The -1 defaults make a missing extra fail the check.
        for ((id, type) in listOf(normal to 1, list to 2, table to 3)) {
            host.view(id).performClick()
            val started = shadowOf(host.app).nextStartedActivity
            assertEquals("ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY", started.action)
            assertEquals(listOf(id, type), listOf(started.getIntExtra("KEY_BUNDLE_ID", -1), started.getIntExtra("KEY_BUNDLE_TYPE_WIDGET", -1)))
        }
        // Of the two stored notes, only the checklist matches the checklist widget's type. The 2
        // items are the new-note card plus that note.
        storeNote(1000, 2, listNote("Shop", "milk"))
        storeNote(1001, 1, normalNote("Other kind"))
        val screen = host.tap(list).screen() as ParamWidgetFragment
        val notes = screen.rootView.findViewById<RecyclerView>(R.id.rv_my_note)
        assertEquals(2, notes.adapter!!.itemCount)
    }

    /** Taps card [position] of ParamWidgetFragment's list (0 is the new-note card). */
    private fun choose(activity: MainActivity, position: Int) {
        val notes = (activity.screen() as ParamWidgetFragment).rootView.findViewById<RecyclerView>(R.id.rv_my_note)
        val card = notes.findViewHolderForAdapterPosition(position)!!.itemView
        (card.findViewById<View?>(R.id.layout_item_note).takeIf { position == 0 } ?: card).performClick()
        idle()
    }

    /** The editor saves; the note sits under the widget's id and the widget draws it. */
    private fun save(activity: MainActivity, widget: Int, type: Int, text: String) {
        activity.findViewById<View>(R.id.img_save).performClick()
        host.deliver()
        val note = dao().getNoteByID(widget)!!
        // The note must be stored under the widget's id with the expected type and pin 1.
        assertEquals(listOf(type, 1), listOf(note.type, note.pin))
        host.assertDraws(widget, text)
    }

    @Test
    fun newNoteForAnEmptyChecklistWidget() {
        val id = host.place(NoteListAppWidgetProvider::class.java, R.layout.note_list_app_widget_2)
        val activity = host.tap(id)
        // Card 0 starts a new checklist; its title is typed and saved under the widget's id.
        choose(activity, 0)
        activity.write(2, "Groceries")
        save(activity, id, 2, "Groceries")
    }

    @Test
    fun existingNoteOnAnEmptyTextWidget() {
        storeNote(1000, 1, normalNote("Call mum"))
        val id = host.place(NoteAppWidgetProvider::class.java, R.layout.normal_note_app_widget)
        val activity = host.tap(id)
        // Card 1 is the stored note 1000, whose text must already fill the editor before saving.
        choose(activity, 1)
        assertEquals("Call mum", activity.findViewById<TextView>(R.id.tv_content_note).text.toString())
        save(activity, id, 1, "Call mum")
    }

    @Test
    fun lockedNoteAsksForItsPasswordWhereTheDeviceHasNoBiometrics() {
        // The biometric manager shadow reports that authentication is impossible, so the password
        // dialog must hide its biometric button.
        Shadow.extract<ShadowBiometricManager>(host.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        storeNote(1000, 3, timetableNote("Week", "Mon", "Tue"), password = "1234")
        val id = host.place(TimetableAppWidgetProvider::class.java, R.layout.timetable_note_app_widget)
        val activity = host.tap(id)
        choose(activity, 1)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_button_biometric).visibility)
        // A wrong password keeps ParamWidgetFragment on screen and shows the incorrect-password
        // text. The stored 1234 then opens TimetableFragment after an idle pass.
        dialog.findViewById<EditText>(R.id.edt_pass).setText("0000")
        dialog.findViewById<View>(R.id.txt_enter).performClick()
        assertEquals(host.app.getString(R.string.incorrectPassword), dialog.findViewById<TextView>(R.id.txt_detail_pass).text.toString())
        assertTrue(activity.screen() is ParamWidgetFragment)
        dialog.findViewById<EditText>(R.id.edt_pass).setText("1234")
        dialog.findViewById<View>(R.id.txt_enter).performClick()
        idle()
        assertTrue(activity.screen() is TimetableFragment)
        save(activity, id, 3, "Week")
    }
}
