/*
 * Drives the checklist editor from MainActivity on a fixed Robolectric device profile. Each test
 * opens either a new checklist from the add screen or a stored one built by listNote, acts through
 * the toolbar, the shared input field and the bottom sheets, and reads the result through saved(),
 * which presses save itself. The app field holds the activity an opener launched, and every
 * private helper acts on it, so an opener must run first. Rows are read by child index, the exit
 * dialog is reached through NoteListFragment.dialogExit, and the tip popup through the fragment's
 * popupWindow; resetApp runs after each test.
 */
package com.solladex.notebook.notelist

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solladex.notebook.R
import com.solladex.notebook.dao
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.VIPFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each job of the checklist editor, run from the app's start as a user runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class NoteListJobsTest {
    /**
     * Set by openNew, openStored or launch; it is lateinit, so using it before then throws.
     */
    private lateinit var app: MainActivity

    @After
    fun reset() {
        resetApp()
    }

    /**
     * Clicks, idles, and returns performClick's result.
     */
    private fun click(id: Int) = app.findViewById<View>(id).performClick().also { idle() }
    /**
     * getChildAt counts laid-out children rather than adapter positions; index i matches item i
     * only while the list is unscrolled and every row is laid out.
     */
    private fun row(i: Int) = app.findViewById<RecyclerView>(R.id.recycler_note_list).getChildAt(i)
    private fun rowText(i: Int) = row(i).findViewById<TextView>(R.id.txt_value_line)
    /**
     * Text goes into the shared input field, and done commits it to whichever header or item is
     * being edited.
     */
    private fun type(text: String) {
        app.findViewById<EditText>(R.id.edt_input).setText(text)
        click(R.id.img_done)
    }
    /**
     * Presses save first, so every call writes the note; single() throws unless exactly one row
     * exists.
     */
    private fun saved(): JSONObject {
        click(R.id.img_save)
        return JSONObject(dao().getAllNoteUser().single().contentJson)
    }

    /** Home list, then the add screen, then a checklist. */
    private fun openNew() {
        app = launch()
        click(R.id.txt_add_note)
        click(R.id.layout_list_note)
    }

    /**
     * Stores a type-2 row with id 7 and opens it directly through the list action and that id.
     */
    private fun openStored(checkBoxes: Boolean = true) {
        storeNote(7, 2, listNote(checkBoxes))
        app = launch("ACTION_START_NOTE_LIST_FRAGMENT", 7)
    }

    /** A sheet of the colour menu: the menu first, then the entry. */
    private fun colourSheet(entry: Int) {
        click(R.id.img_color)
        click(entry)
    }

    @Test
    fun newChecklistFromTheAddScreen() {
        openNew()
        assertTrue(app.screen() is NoteListFragment)
        // A new checklist shows the title string as its header and one child in its list.
        assertEquals(app.getString(R.string.title), app.findViewById<TextView>(R.id.txt_title_note_list).text.toString())
        assertEquals(1, app.findViewById<RecyclerView>(R.id.recycler_note_list).childCount)
    }

    @Test
    fun storedChecklistOpensFromTheHomeList() {
        storeNote(7, 2, listNote())
        app = launch()
        app.findViewById<RecyclerView>(R.id.rv_my_note).getChildAt(0).performClick()
        idle()
        assertTrue(app.screen() is NoteListFragment)
        assertEquals("Shop", app.findViewById<TextView>(R.id.txt_title_note_list).text.toString())
        // Rows follow the stored itemList order.
        assertEquals(listOf("eggs", "tea"), listOf(rowText(0).text.toString(), rowText(1).text.toString()))
    }

    @Test
    fun storedChecklistOpensFromAWidgetIntent() {
        openStored()
        assertTrue(app.screen() is NoteListFragment)
        assertEquals(listOf("eggs", "tea"), listOf(rowText(0).text.toString(), rowText(1).text.toString()))
    }

    @Test
    fun headerIsEditedThroughTheInput() {
        openNew()
        // Tapping the header loads it into the input, and the committed value is saved under
        // itemHeader.value.
        click(R.id.txt_title_note_list)
        type("Groceries")
        assertEquals("Groceries", app.findViewById<TextView>(R.id.txt_title_note_list).text.toString())
        assertEquals("Groceries", saved().getJSONObject("itemHeader").getString("value"))
    }

    @Test
    fun anItemIsAddedFromTheAddRow() {
        openNew()
        // The add row opens the input for a new item, which becomes row 0 of the empty list.
        click(R.id.layout_add_item_note_list)
        type("milk")
        assertEquals("milk", rowText(0).text.toString())
        assertEquals("milk", saved().getJSONArray("itemList").getJSONObject(0).getString("content"))
    }

    @Test
    fun anItemIsEditedThroughTheInput() {
        openStored()
        // Tapping a row loads its text into the input, and the edit replaces item 1 in place.
        row(1).findViewById<View>(R.id.layout_note_list_item).performClick()
        idle()
        assertEquals("tea", app.findViewById<EditText>(R.id.edt_input).text.toString())
        type("green tea")
        assertEquals("green tea", rowText(1).text.toString())
        assertEquals("green tea", saved().getJSONArray("itemList").getJSONObject(1).getString("content"))
    }

    @Test
    fun boldAndItalicOnAnItem() {
        openStored()
        row(1).findViewById<View>(R.id.layout_note_list_item).performClick()
        idle()
        // tea starts with bold 0 and italic 1, and both buttons toggle, so the saved item has bold
        // 1 and italic 0.
        click(R.id.img_bold)
        click(R.id.img_italic)
        // Done commits the style to the item being edited.
        click(R.id.img_done)
        val item = saved().getJSONArray("itemList").getJSONObject(1)
        assertEquals(listOf(1, 0), listOf(item.getInt("bold"), item.getInt("italic")))
    }

    @Test
    fun anItemIsTickedAndUnticked() {
        openStored()
        // The checkbox click area toggles tea's checked value from 0 to 1 and then back to 0, and
        // each saved() call writes the current state.
        row(1).findViewById<View>(R.id.view_click_checkbox).performClick()
        idle()
        assertEquals(1, saved().getJSONArray("itemList").getJSONObject(1).getInt("checked"))
        row(1).findViewById<View>(R.id.view_click_checkbox).performClick()
        idle()
        assertEquals(0, saved().getJSONArray("itemList").getJSONObject(1).getInt("checked"))
    }

    @Test
    fun aLongPressDeletesAnItem() {
        openStored()
        // A long press opens a dialog whose delete entry removes eggs, so tea moves up to row 0.
        row(0).findViewById<View>(R.id.layout_note_list_item).performLongClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_delete).performClick()
        idle()
        assertEquals("tea", rowText(0).text.toString())
        assertEquals(1, saved().getJSONArray("itemList").length())
    }

    @Test
    fun textSizeFromItsSheet() {
        openStored()
        click(R.id.txt_size)
        // The third size entry is a TextView whose label starts with a number and a space;
        // substringBefore takes that number, so a label starting "16 " gives "16", expected as
        // "16sp" in the toolbar and as 16 in textSize.
        val size = app.findViewById<RecyclerView>(R.id.rlv_text_size).getChildAt(2) as TextView
        size.performClick()
        idle()
        val sp = size.text.toString().substringBefore(" ")
        assertEquals("${sp}sp", app.findViewById<TextView>(R.id.txt_size).text.toString())
        assertEquals(sp.toInt(), saved().getInt("textSize"))
    }

    @Test
    fun textColourFromItsSheet() {
        openStored()
        colourSheet(R.id.txt_custom_text_color)
        // Palette child 4 is expected to differ from the stored black, and the rows then take the
        // saved colour.
        app.findViewById<RecyclerView>(R.id.recyclerview_color).getChildAt(4).performClick()
        idle(1)
        val colour = saved().getString("textColorContent")
        assertNotEquals("#FF000000", colour)
        assertEquals(Color.parseColor(colour), rowText(0).currentTextColor)
    }

    @Test
    fun backgroundColourFromItsSheet() {
        openStored()
        colourSheet(R.id.txt_custom_background)
        app.findViewById<RecyclerView>(R.id.recyclerview_color).getChildAt(4).performClick()
        idle(1)
        val note = saved()
        // A colour background is saved as typeBackground 1 with a "#" colour string, where the
        // stored note had 2 and a picture path.
        assertEquals(1, note.getInt("typeBackground"))
        assertTrue(note.getString("background").startsWith("#"))
    }

    @Test
    fun backgroundPictureFromItsSheet() {
        openStored()
        colourSheet(R.id.txt_custom_background)
        // Page 1's first picture raises a dialog, which is cancelled before page 5 is chosen.
        app.findViewById<ViewPager2>(R.id.vp_background).setCurrentItem(1, false)
        idle()
        app.findViewById<RecyclerView>(R.id.rlv_picture).getChildAt(0).findViewById<View>(R.id.img_thumb).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_cancel).performClick()
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), app.saveTint())
        app.findViewById<ViewPager2>(R.id.vp_background).setCurrentItem(5, false)
        idle()
        // The second picture on page 5 is expected to save the cute_free_2 path as the background
        // string.
        app.findViewById<RecyclerView>(R.id.rlv_picture).getChildAt(1).findViewById<View>(R.id.img_thumb).performClick()
        idle()
        assertEquals("basic/cute/cute_free_2.webp", saved().getString("background"))
    }

    @Test
    fun contrastFromItsSheet() {
        openStored()
        colourSheet(R.id.txt_custom_contrast)
        // Progress 100 saves "#9b000000": alpha 255 - 100 = 155, which is hex 9b; the comparison
        // is exact, so the lower-case hex matters.
        app.findViewById<SeekBar>(R.id.sb_contrast).progress = 100
        idle()
        assertEquals("#9b000000", saved().getString("contrastColor"))
    }

    @Test
    fun symbolAndCheckBoxesFromTheirSheet() {
        openStored(checkBoxes = false)
        // Opened with checkBoxes set to false, so the switch below turns checkboxes on.
        click(R.id.img_type_headline)
        val symbols = app.findViewById<RecyclerView>(R.id.rlv_symbol)
        // The stored symbol_3 entry, child 3, has a background while child 0 has none.
        assertEquals(listOf(false, true), listOf(0, 3).map { symbols.getChildAt(it).background != null })
        // Picking child 5 is saved as "symbol_5.png".
        symbols.getChildAt(5).performClick()
        app.findViewById<CheckBox>(R.id.cb_show_check_box).performClick()
        idle()
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.img_check_box).visibility)
        // The symbol and the checkbox are as tall as the line's text
        val textSize = row(0).findViewById<TextView>(R.id.txt_value_line).textSize.toInt()
        assertEquals(listOf(textSize, textSize), listOf((row(0).findViewById<ImageView>(R.id.img_symbol).drawable as BitmapDrawable).bitmap.height,
            row(0).findViewById<View>(R.id.img_check_box).layoutParams.height))
        val note = saved()
        assertEquals("symbol_5.png", note.getString("symbol"))
        assertTrue(note.getBoolean("showCheckBox"))
    }

    @Test
    fun saveMakesANewRowThenUpdatesItAndTheNoteIsKeptOnReopening() {
        openNew()
        click(R.id.layout_add_item_note_list)
        type("milk")
        saved()
        // The first save inserts and shows saved, and the save after the edit shows saved_change.
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        row(0).findViewById<View>(R.id.layout_note_list_item).performClick()
        idle()
        type("oat milk")
        assertEquals("oat milk", saved().getJSONArray("itemList").getJSONObject(0).getString("content"))
        assertEquals(app.getString(R.string.saved_change), ShadowToast.getTextOfLatestToast())
        click(R.id.img_back)
        // After back, the home list's first child reopens the saved note with the edited text.
        app.findViewById<RecyclerView>(R.id.rv_my_note).getChildAt(0).performClick()
        idle()
        assertEquals("oat milk", rowText(0).text.toString())
    }

    @Test
    fun leavingWithUnsavedChangesAsksAndCanSave() {
        openNew()
        click(R.id.layout_add_item_note_list)
        type("milk")
        // The system back with an unsaved item shows dialogExit, held on NoteListFragment itself,
        // and its save choice stores the note and leaves.
        app.onBackPressed()
        idle()
        assertTrue(NoteListFragment.dialogExit.isShowing)
        NoteListFragment.dialogExit.findViewById<View>(R.id.txt_save).performClick()
        idle()
        assertTrue(app.screen() is NotesFragment)
        assertEquals("milk", JSONObject(dao().getAllNoteUser().single().contentJson).getJSONArray("itemList").getJSONObject(0).getString("content"))
    }

    @Test
    fun passwordAsksAnUnpaidUserToGoVip() {
        openStored()
        click(R.id.img_lock)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(R.id.rlv_detail_vip) != null)
        dialog.findViewById<View>(R.id.txt_ok).performClick()
        idle()
        assertTrue(app.screen() is VIPFragment)
    }

    @Test
    fun passwordAndNameAreSetByAPaidUser() {
        payVip()
        openStored()
        click(R.id.img_lock)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_detail_new_pass).setText("1234")
        dialog.findViewById<EditText>(R.id.edt_detail_confirm_pass).setText("1234")
        dialog.findViewById<EditText>(R.id.edt_reminiscent_name).setText("shop")
        dialog.findViewById<View>(R.id.txt_ok).performClick()
        idle()
        assertEquals(app.getString(R.string.passCreated), ShadowToast.getTextOfLatestToast())
        click(R.id.img_save)
        val note = dao().getNoteByID(7)!!
        assertEquals(listOf("1234", "shop"), listOf(note.password, note.name))
    }

    @Test
    fun lightAndDark() {
        openStored()
        val screen = app.findViewById<View>(R.id.layout_notelist)
        click(R.id.img_light)
        assertEquals(ContextCompat.getColor(app, R.color.backgroundNight), (screen.background as ColorDrawable).color)
        click(R.id.img_light)
        assertEquals(ContextCompat.getColor(app, R.color.backgroundMain), (screen.background as ColorDrawable).color)
    }

    @Test
    fun helpIsShownAndItsIconStopsCallingOnceRead() {
        openNew()
        // The help icon is animated until the help has been opened once; the second new checklist
        // in the same activity shows it still.
        assertTrue(app.findViewById<android.widget.ImageView>(R.id.img_manual).drawable is AnimationDrawable)
        click(R.id.img_manual)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        help.findViewById<View>(R.id.txt_cancel).performClick()
        click(R.id.img_back)
        // Even an unedited new checklist asks before leaving, so the exit dialog's exit choice is
        // pressed.
        NoteListFragment.dialogExit.findViewById<View>(R.id.txt_exit).performClick()
        idle()
        click(R.id.txt_add_note)
        click(R.id.layout_list_note)
        assertFalse(app.findViewById<android.widget.ImageView>(R.id.img_manual).drawable is AnimationDrawable)
    }

    @Test
    fun firstRunTipsEachShowOnce() {
        // One activity opens four new checklists in turn.
        app = launch()
        val sheets = mutableListOf<String?>()
        repeat(4) {
            click(R.id.txt_add_note)
            click(R.id.layout_list_note)
            val editor = app.screen() as NoteListFragment
            // A tip is pending only while the blur overlay is visible, and tapping the popup's
            // view_click area dismisses it.
            if (app.findViewById<View>(R.id.view_blur).visibility == View.VISIBLE) {
                editor.popupWindow.contentView.findViewById<View>(R.id.view_click).performClick()
                idle()
            }
            // Records which bottom sheet, if any, sits in fragment_container_bts after the tip.
            sheets.add(editor.childFragmentManager.findFragmentById(R.id.fragment_container_bts)?.javaClass?.simpleName)
            click(R.id.img_back)
            NoteListFragment.dialogExit.findViewById<View>(R.id.txt_exit).performClick()
            idle()
        }
        // The first three openings end with the custom-UI, symbol and text-size sheets in that
        // order, and the fourth with none, so each tip appears once.
        assertEquals(listOf("CustomUiBTSListFragment", "SymbolFragment", "TextSizeBTSFragment", null), sheets)
    }

    companion object {
        /**
         * Stored checklist JSON: header "Shop", items eggs (checked, bold) and tea (unchecked,
         * italic), text size 14, typeBackground 2 with the cute_free_6 picture, symbol_3 and a
         * transparent contrast; checkBoxes sets only showCheckBox.
         */
        fun listNote(checkBoxes: Boolean = true) =
            """{"textSize":14,"typeBackground":2,"symbol":"symbol_3.png","showCheckBox":$checkBoxes,"itemList":[""" +
                """{"content":"eggs","checked":1,"bold":1,"italic":0},{"content":"tea","checked":0,"bold":0,"italic":1}],""" +
                """"background":"basic/cute/cute_free_6.webp","backgroundContent":"#FFFFFFFF","textColorContent":"#FF000000",""" +
                """"borderColor":"#FF000000","itemHeader":{"value":"Shop","bold":0,"italic":0,"headerColor":"#FF000000"},"contrastColor":"#00FFFFFF"}"""
    }
}
