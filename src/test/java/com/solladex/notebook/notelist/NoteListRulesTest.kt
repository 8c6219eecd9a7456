/*
 * Runs a stored checklist note through the real activity and checks two rules: the item list's
 * order, ticks and styles survive a save and a reopen unchanged, and the save icon's tint shows
 * whether the note has unsaved changes. Each test stores note 7 with storeNote, launches
 * MainActivity, acts through clicks followed by idle(), and then reads both the rows on screen and
 * the note row fetched through dao(). resetDatabase runs after every test, so the next test can
 * store id 7 again.
 */
package com.solladex.notebook.notelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules the checklist jobs rest on: the items' JSON, the save status. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class NoteListRulesTest {
    /**
     * Set by each test through launch() before any helper below reads views from it.
     */
    private lateinit var app: MainActivity

    @After
    fun reset() = resetDatabase()

    /**
     * Idles after the click so that posted work has run before the test asserts.
     */
    private fun click(id: Int) = app.findViewById<View>(id).performClick().also { idle() }
    /**
     * Leaves out the last attached child: with four children, only indices 0..2 are mapped, which
     * matches the three stored items.
     */
    private fun rows() = app.findViewById<RecyclerView>(R.id.recycler_note_list).let { rv ->
        (0 until rv.childCount - 1).map { rv.getChildAt(it) }
    }
    private fun openFromHome() {
        // Opens the first home entry, which is note 7 because no other note is stored.
        app.findViewById<RecyclerView>(R.id.rv_my_note).getChildAt(0).performClick()
        idle()
    }

    @Test
    fun itemsKeepTheirOrderTicksAndStylesThroughSaveAndReopen() {
        // Ticks and styles differ from item to item, so a lost order or a swapped flag shows up;
        // the later check compares exact strings, so key order and spacing must match as well.
        val items = """[{"content":"c","checked":1,"bold":1,"italic":1},{"content":"a","checked":0,"bold":0,"italic":1},""" +
            """{"content":"b","checked":1,"bold":1,"italic":0}]"""
        // The lazy match ends at the first closing bracket, so the itemList array from listNote is
        // replaced as a whole as long as its items hold no bracket.
        storeNote(7, 2, NoteListJobsTest.listNote().replace(Regex("\"itemList\":\\[.*?]"), "\"itemList\":$items"))
        app = launch()
        openFromHome()
        assertEquals(listOf("c", "a", "b"), rows().map { it.findViewById<TextView>(R.id.txt_value_line).text.toString() })
        // createdFromResId from the Robolectric shadow gives the drawable resource each checkbox
        // was set from: ticked items show ic_check_box and unticked ones the outline.
        assertEquals(listOf(R.drawable.ic_check_box, R.drawable.ic_check_box_outline_blank, R.drawable.ic_check_box),
            rows().map { shadowOf(it.findViewById<ImageView>(R.id.img_check_box).drawable).createdFromResId })
        click(R.id.txt_title_note_list)
        click(R.id.img_done)
        click(R.id.img_save)
        // JSONArray.toString writes compact JSON, so this passes only if the saved items match the
        // literal key for key, in the same order.
        assertEquals(items, JSONObject(dao().getNoteByID(7)!!.contentJson).getJSONArray("itemList").toString())
        click(R.id.img_back)
        openFromHome()
        assertEquals(listOf("c", "a", "b"), rows().map { it.findViewById<TextView>(R.id.txt_value_line).text.toString() })
    }

    @Test
    fun saveStatusFollowsChangesAndSaves() {
        storeNote(7, 2, NoteListJobsTest.listNote())
        // Opens the list editor directly from the intent action and id, without going through
        // home.
        app = launch("ACTION_START_NOTE_LIST_FRAGMENT", 7)
        val saved = ContextCompat.getColor(app, R.color.colorPrimary)
        val changed = ContextCompat.getColor(app, R.color.black86)
        // A stored note that has just been opened counts as saved.
        assertEquals(saved, app.saveTint())
        click(R.id.img_save)
        // Saving with nothing changed shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        rows()[0].findViewById<View>(R.id.view_click_checkbox).performClick()
        idle()
        assertEquals(changed, app.saveTint())
        // With an unsaved change, back shows the static dialogExit and does not leave.
        app.onBackPressed()
        idle()
        assertTrue(NoteListFragment.dialogExit.isShowing)
        NoteListFragment.dialogExit.dismiss()
        click(R.id.img_save)
        assertEquals(saved, app.saveTint())
        // Still one row, so the save updated note 7 and did not insert a copy.
        assertEquals(1, dao().getAllNoteUser().size)
        app.onBackPressed()
        idle()
        assertFalse(NoteListFragment.dialogExit.isShowing)
        assertTrue(app.screen() is NotesFragment)
    }
}

/** The save icon's tint: colorPrimary while the note is saved, black86 once it has changed. */
fun MainActivity.saveTint() = ImageViewCompat.getImageTintList(findViewById<ImageView>(R.id.img_save))!!.defaultColor
