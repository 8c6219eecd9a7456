/*
 * Checks the home list at launch and the actions on its cards: the first screen, which editor a
 * tap opens, the password prompt on a locked note, and delete from the long-press menu. The three
 * sample notes of types 1, 2 and 3 are built with the app's own serializers and its raw timetable
 * template. resetDatabase runs before and after each test, so stored ids do not carry over between
 * tests. card() lays the RecyclerView out by hand so that view holders exist before a test clicks
 * them.
 */
package com.solladex.notebook.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.dao
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.TimetableFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The start and the home list's own jobs. */
@RunWith(RobolectricTestRunner::class)
class HomeListTest {
    /**
     * Serialized with Common's own converter, so the stored JSON is in the form the app reads
     * back; stored as type 1.
     */
    private val normal = Common.objectNoteNormalToString(NoteNormalContent(
        "Buy milk", "#FFFFEE58", 18, "#FF000000", 0, 0, 1, 1, "", "#00000000"))
    private val list = Common.objectNoteListToString(NoteListContent(
        20, 1, "symbol_3.png", true, arrayListOf(NoteListContent.ContentItem("eggs", 1, 0, 0)),
        "#FFFFF59D", "#FFFFFFFF", "#FF212121", "#FF9E9E9E",
        NoteListContent.HeaderItem("Shopping", 0, 0, "#FF3F51B5"), "#00000000"))
    /**
     * The timetable note is the app's default template from raw resources, stored as type 3.
     */
    private val timetable = RuntimeEnvironment.getApplication().resources
        .openRawResource(R.raw.template_default).bufferedReader().readText()

    @Before
    fun clean() = resetDatabase()

    @After
    fun close() = resetDatabase()

    private fun storeOneOfEach() {
        storeNote(101, 1, normal)
        storeNote(102, 2, list)
        storeNote(103, 3, timetable)
    }

    private fun MainActivity.notes() = findViewById<RecyclerView>(R.id.rv_my_note)

    /** The home list's card of the note with this id. */
    private fun MainActivity.card(id: Int): View {
        val home = screen() as NotesFragment
        val rv = notes()
        // Measuring and laying the list out by hand, 1080 by 4000 px, gives it view holders for
        // the cards; without that, findViewHolderForAdapterPosition can return null and the !!
        // throws.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        // The adapter position comes from the fragment's listNotes, so a note's card is found
        // whatever order the list uses.
        return rv.findViewHolderForAdapterPosition(home.listNotes.indexOfFirst { it.id == id })!!.itemView
    }

    @Test
    fun startsOnAnEmptyDatabaseWithTheEmptyHomeList() {
        val activity = launch()
        assertTrue(activity.screen() is NotesFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.img_no_note).visibility)
        assertEquals(0, activity.notes().adapter!!.itemCount)
    }

    @Test
    fun startsWithTheStoredNotesOfEachKindInTheHomeList() {
        storeOneOfEach()
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.img_no_note).visibility)
        // Both sides are sorted because the list's order is not what this test checks.
        assertEquals(listOf(101, 102, 103).sorted(), (activity.screen() as NotesFragment).listNotes.map { it.id }.sorted())
        assertEquals(3, activity.notes().adapter!!.itemCount)
    }

    @Test
    fun aTapOpensTheNotesEditorByType() {
        storeOneOfEach()
        val activity = launch()
        for ((id, editor) in listOf(101 to NormalNoteFragment::class.java, 102 to NoteListFragment::class.java,
                103 to TimetableFragment::class.java)) {
            activity.card(id).performClick()
            idle(1)
            assertEquals(editor, activity.screen()!!.javaClass)
            // Each editor must receive the note's id under KEY_BUNDLE_ID.
            assertEquals(id, activity.screen()!!.requireArguments().getInt("KEY_BUNDLE_ID"))
            // Puts NotesFragment back with commitNow, so the next card lookup finds the home list
            // at once.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, NotesFragment::class.java, null).commitNow()
        }
    }

    @Test
    fun aLockedNoteAsksItsPasswordFirst() {
        // A type 1 note with a password, so a tap prompts instead of opening.
        storeNote(104, 1, normal, password = "1234")
        val activity = launch()
        activity.card(104).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(activity.screen() is NotesFragment)
        dialog.findViewById<EditText>(R.id.edt_pass).setText("99")
        dialog.findViewById<TextView>(R.id.txt_enter).performClick()
        // A wrong password leaves the home list in place, and the same dialog is then used for the
        // right one.
        assertTrue(activity.screen() is NotesFragment)
        dialog.findViewById<EditText>(R.id.edt_pass).setText("1234")
        dialog.findViewById<TextView>(R.id.txt_enter).performClick()
        idle(1)
        assertTrue(activity.screen() is NormalNoteFragment)
    }

    @Test
    fun aLongPressOffersDeleteAndDeletes() {
        storeOneOfEach()
        val activity = launch()
        activity.card(102).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_delete).performClick()
        // Delete removes the note from both the database and the adapter at once, leaving 2 of 3.
        assertNull(dao().getNoteByID(102))
        assertEquals(2, activity.notes().adapter!!.itemCount)
    }
}
