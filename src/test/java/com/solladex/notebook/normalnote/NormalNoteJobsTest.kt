/*
 * Drives the text-note editor through MainActivity under Robolectric as a user would. Each test
 * launches the app, either at the home list or with an action string and note id, then clicks
 * views by id and checks the screen, the views and the stored row. Rows are written with storeNote
 * and read back through dao(); saved(id) parses a row's JSON content. The top-level helpers at the
 * end of the file are shared with NormalNoteRulesTest in the same package, and resetApp runs after
 * every test.
 */
package com.solladex.notebook.normalnote

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.dao
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.AddNoteFragment
import com.solladex.notebook.ui.fragments.NormalNoteFragment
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Each job of the text-note editor, run from the app's start as a user runs it. */
@RunWith(RobolectricTestRunner::class)
class NormalNoteJobsTest {
    /**
     * Application context used for the input-method service, string resources and Robolectric's
     * popup lookup.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        resetApp()
    }

    @Test
    fun newNoteFromTheAddScreen() {
        val a = launch()
        a.click(R.id.txt_add_note)
        assertTrue(a.screen() is AddNoteFragment)
        a.click(R.id.layout_normal_note)
        assertTrue(a.screen() is NormalNoteFragment)
        assertEquals("", a.note().text.toString())
        assertEquals("12sp", a.findViewById<TextView>(R.id.txt_size).text.toString())
        // Opening the editor alone writes no row; a row appears only after a save.
        assertTrue(dao().getAllNoteUser().isEmpty())
    }

    @Test
    fun storedNoteOpensFromTheHomeList() {
        storeNote(7, 1, json("From the list"))
        val a = launch()
        // The stored note is the first and only item of the home list.
        a.findViewById<RecyclerView>(R.id.rv_my_note).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1)
        assertTrue(a.screen() is NormalNoteFragment)
        assertEquals("From the list", a.note().text.toString())
    }

    @Test
    fun storedNoteOpensFromAWidgetIntent() {
        storeNote(8, 1, json("From the widget"))
        // The action string and note id open the editor directly, as a widget tap would, without
        // passing through the home list.
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 8)
        assertTrue(a.screen() is NormalNoteFragment)
        assertEquals("From the widget", a.note().text.toString())
    }

    @Test
    fun typingChangesTheNoteAndDoneClosesTheKeyboard() {
        storeNote(9, 1, json("Old"))
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 9)
        val imm = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        a.click(R.id.tv_content_note)
        // Tapping the note field raises the soft keyboard.
        assertTrue(imm.isSoftInputVisible)
        // The text is replaced and the keyboard-visibility callback is invoked directly with true;
        // the toolbar checks below rely on the layout that follows it.
        a.note().setText("New")
        (a.screen() as NormalNoteFragment).onKeyboardVisibilityChanged(true)
        idle(1)
        // Destructuring takes the toolbar, the lock icon and the done button, in that order.
        val (bar, lock, done) = listOf(R.id.layout_toolbar, R.id.img_lock, R.id.txt_done).map { a.findViewById<View>(it) }
        // Compares pairs: the lock's right edge must equal the toolbar width, and the done
        // button's right edge must meet the lock's left edge, so done sits just left of the lock
        // at the end of the bar.
        assertEquals(listOf(bar.width, lock.left), listOf(lock.right, done.right))
        a.click(R.id.txt_done)
        assertFalse(imm.isSoftInputVisible)
        a.click(R.id.img_save)
        // The save updates the existing row 9 in place.
        assertEquals("New", saved(9).getString("content"))
    }

    @Test
    fun saveInsertsANewRowThenUpdatesIt() {
        val a = openNewNote()
        a.note().setText("First")
        a.click(R.id.img_save)
        // The first save inserts and shows the saved text; the second save shows saved_change
        // instead.
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        // single() throws unless exactly one row exists; the id taken here must still be the only
        // one after the second save, so that save updates rather than adds.
        val id = dao().getAllNoteUser().single().id
        a.note().setText("Second")
        a.click(R.id.img_save)
        assertEquals(app.getString(R.string.saved_change), ShadowToast.getTextOfLatestToast())
        assertEquals(id, dao().getAllNoteUser().single().id)
        assertEquals("Second", saved(id).getString("content"))
    }

    @Test
    fun leavingUnsavedChangesWithoutSaving() {
        val a = openNewNote()
        a.note().setText("Dropped")
        a.click(R.id.img_back)
        // Leaving by the back icon with unsaved text raises the exit dialog, and its exit choice
        // discards the text.
        a.clickInDialog(R.id.txt_exit)
        assertTrue(a.screen() is NotesFragment)
        assertTrue(dao().getAllNoteUser().isEmpty())
    }

    @Test
    fun leavingUnsavedChangesSavesAndLeaves() {
        val a = openNewNote()
        a.note().setText("Kept")
        // The system back press takes the same path as the back icon; the dialog's save choice
        // stores the note and then leaves.
        a.onBackPressed()
        idle(1)
        a.clickInDialog(R.id.txt_save)
        assertTrue(a.screen() is NotesFragment)
        assertEquals("Kept", JSONObject(dao().getAllNoteUser().single().contentJson).getString("content"))
    }

    @Test
    fun boldItalicAlignmentAndTextSizeAreKept() {
        val a = openNewNote()
        a.note().setText("Styled")
        a.click(R.id.img_bold)
        a.click(R.id.img_italic)
        a.click(R.id.img_align_center)
        a.click(R.id.txt_size)
        val sizes = a.findViewById<RecyclerView>(R.id.rlv_text_size)
        // Position 14 (20 - 6) is expected to hold the 20sp entry, so position p is taken to hold
        // size p + 6; scrolling first gives that position a bound holder, without which the lookup
        // returns null.
        sizes.scrollToPosition(20 - 6)
        idle(1)
        sizes.findViewHolderForAdapterPosition(20 - 6)!!.itemView.findViewById<View>(R.id.txt_font).performClick()
        idle(1)
        assertEquals("20sp", a.findViewById<TextView>(R.id.txt_size).text.toString())
        // Centre alignment shows as horizontal centre at the top and is stored as align 2.
        assertEquals(Gravity.CENTER_HORIZONTAL or Gravity.TOP, a.note().gravity)
        a.click(R.id.img_save)
        val json = JSONObject(dao().getAllNoteUser().single().contentJson)
        assertEquals(1, json.getInt("bold"))
        assertEquals(1, json.getInt("italic"))
        assertEquals(2, json.getInt("align"))
        assertEquals(20, json.getInt("sizeText"))
    }

    @Test
    fun backgroundTextColourAndContrastAreKept() {
        val a = openNewNote()
        a.note().setText("Coloured")
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_background)
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, so pages are
        // reached as items of that list.
        val pages = a.findViewById<ViewPager2>(R.id.vp_background).getChildAt(0) as RecyclerView
        // Palette item 0 on the first page sets a plain background colour.
        pages.page(0).findViewById<RecyclerView>(R.id.recyclerview_color).clickItem(0, R.id.view_color)
        val background = (a.findViewById<ImageView>(R.id.img_bg).drawable as android.graphics.drawable.GradientDrawable).color!!.defaultColor
        // Item 0 must differ from #FFFEFF9C, so the later match with the stored colour reflects
        // the pick.
        assertNotEquals(0xFFFEFF9C.toInt(), background)
        // Tab 2's first picture is expected to be entry [1][0] of Common.LIST_BACKGROUND, saved
        // with typeBackground 2; the tab click and idle let that page be bound before page(2)
        // reads it.
        a.findViewById<TabLayout>(R.id.tab_background).getTabAt(2)!!.view.performClick()
        idle(1)
        pages.page(2).findViewById<RecyclerView>(R.id.rlv_picture).clickItem(0, R.id.img_thumb)
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_text_color)
        a.findViewById<RecyclerView>(R.id.recyclerview_color).clickItem(5, R.id.view_color)
        val textColour = a.note().currentTextColor
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_contrast)
        // Progress 200 must be stored as "#37000000": 255 - 200 = 55, which is hex 37, as the
        // mapping in NormalNoteRulesTest traces.
        a.findViewById<SeekBar>(R.id.sb_contrast).progress = 200
        idle(1)
        a.click(R.id.img_save)
        val json = JSONObject(dao().getAllNoteUser().single().contentJson)
        // Colours are compared as ints through parseColor, so the letter case of the stored string
        // does not matter here.
        assertEquals(background, android.graphics.Color.parseColor(json.getString("backgroundColor")))
        assertEquals(2, json.getInt("typeBackground"))
        assertEquals(Common.LIST_BACKGROUND[1][0].uriBackground, json.getString("linkBackground"))
        assertEquals(textColour, android.graphics.Color.parseColor(json.getString("textColor")))
        assertNotEquals(0xFF000000.toInt(), textColour)
        assertEquals("#37000000", json.getString("contrastColor"))
    }

    @Test
    fun vipPictureOpensTheVipDialogForAnUnpaidUser() {
        val a = openNewNote()
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_background)
        val pages = a.findViewById<ViewPager2>(R.id.vp_background).getChildAt(0) as RecyclerView
        a.findViewById<TabLayout>(R.id.tab_background).getTabAt(1)!!.view.performClick()
        idle(1)
        // For an unpaid user, tab 1's first picture opens a dialog instead of applying, and its OK
        // leads to the VIP screen.
        pages.page(1).findViewById<RecyclerView>(R.id.rlv_picture).clickItem(0, R.id.img_thumb)
        a.clickInDialog(R.id.txt_ok)
        assertTrue(a.screen() is VIPFragment)
    }

    @Test
    fun passwordOpensTheVipDialogForAnUnpaidUser() {
        val a = openNewNote()
        a.click(R.id.img_lock)
        // For an unpaid user the lock shows the VIP dialog, recognised by its rlv_detail_vip list,
        // instead of the password form.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.rlv_detail_vip) != null)
        a.clickInDialog(R.id.txt_ok)
        assertTrue(a.screen() is VIPFragment)
    }

    @Test
    fun paidUserSetsPasswordAndName() {
        // Payment is granted before the editor opens, so the lock shows the password form.
        payVip()
        val a = openNewNote()
        a.click(R.id.img_lock)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_detail_new_pass).setText("1234")
        dialog.findViewById<EditText>(R.id.edt_detail_confirm_pass).setText("4321")
        dialog.findViewById<EditText>(R.id.edt_reminiscent_name).setText("Bank")
        // The confirmation "4321" does not match "1234", so OK writes the error into the confirm
        // label and the dialog stays open.
        a.clickInDialog(R.id.txt_ok)
        assertEquals(app.getString(R.string.incorrectPassConfirm), dialog.findViewById<TextView>(R.id.txt_detail_confirm_pass).text.toString())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edt_detail_confirm_pass).setText("1234")
        a.clickInDialog(R.id.txt_ok)
        // Once the entries match, the dialog closes; after the save, password and name are read
        // from the row's own columns, not from the JSON.
        assertFalse(dialog.isShowing)
        assertEquals(app.getString(R.string.passCreated), ShadowToast.getTextOfLatestToast())
        a.click(R.id.img_save)
        val row = dao().getAllNoteUser().single()
        assertEquals("1234", row.password)
        assertEquals("Bank", row.name)
    }

    @Test
    fun lightAndDarkEditor() {
        val a = openNewNote()
        val layout = a.findViewById<View>(R.id.layout_normal)
        a.click(R.id.img_light)
        // The first click of the light icon gives backgroundNight and the second restores
        // backgroundMain.
        assertEquals(ContextCompat.getColor(a, R.color.backgroundNight), (layout.background as ColorDrawable).color)
        a.click(R.id.img_light)
        assertEquals(ContextCompat.getColor(a, R.color.backgroundMain), (layout.background as ColorDrawable).color)
    }

    @Test
    fun helpDialogHintStopsOnceTheHelpIsOpened() {
        val a = openNewNote()
        // Before the help has been opened, the help icon carries an animated drawable.
        assertTrue(a.findViewById<ImageView>(R.id.img_manual).drawable is AnimationDrawable)
        a.click(R.id.img_manual)
        val help = ShadowDialog.getLatestDialog()
        assertTrue(help.isShowing)
        a.clickInDialog(R.id.txt_cancel)
        assertFalse(help.isShowing)
        // Leaving goes through the exit dialog, and a second new note then opens in the same
        // activity.
        a.click(R.id.img_back)
        a.clickInDialog(R.id.txt_exit)
        openNewNote(a)
        // Once the help has been opened, the second editor's help icon is no longer animated.
        assertFalse(a.findViewById<ImageView>(R.id.img_manual).drawable is AnimationDrawable)
    }

    @Test
    fun firstRunTipsShowOnceEach() {
        val a = openNewNote()
        val shown = mutableListOf<String>()
        // Each tip is a popup window, and tapping its view_click area moves on to the next; the
        // loop ends when no popup is showing, so the list records every tip in the order shown.
        while (true) {
            val tip = shadowOf(app).latestPopupWindow
            if (tip == null || !tip.isShowing) break
            shown += tip.contentView.findViewById<TextView>(R.id.txt_manual).text.toString()
            tip.contentView.findViewById<View>(R.id.view_click).performClick()
            idle(1)
        }
        // Four tips, in this order: colour, text size, bold, italic.
        assertEquals(listOf(R.string.colorPopupManual, R.string.textSizePopupManual, R.string.boldPopupManual, R.string.italicPopupManual).map { app.getString(it) }, shown)
        // After the last tip the blur overlay is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.view_blur).visibility)
        a.click(R.id.img_back)
        a.clickInDialog(R.id.txt_exit)
        val last = shadowOf(app).latestPopupWindow
        openNewNote(a)
        // The latest popup is the same object as before the second open, so no tip was shown
        // again.
        assertTrue(shadowOf(app).latestPopupWindow === last)
        assertEquals(View.GONE, a.findViewById<View>(R.id.view_blur).visibility)
    }
}

/**
 * Stored JSON of a plain note with the given text: background #FFFEFF9C, size 12, black text, bold
 * and italic 0, align 1, typeBackground 1, the cute_free_6 picture and a transparent contrast
 * colour; NormalNoteRulesTest compares stored content to it string for string.
 */
fun json(content: String) = Common.objectNoteNormalToString(
    NoteNormalContent(content, "#FFFEFF9C", 12, "#FF000000", 0, 0, 1, 1, "basic/cute/cute_free_6.webp", "#00FFFFFF")
)

/**
 * Parses a stored note's content; the !! throws if no row has that id.
 */
fun saved(id: Int) = JSONObject(dao().getNoteByID(id)!!.contentJson)

/**
 * Clicks a view of the current screen by id; a missing view makes findViewById return null and the
 * call fail.
 */
fun MainActivity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle(1)
}

fun MainActivity.note(): EditText = findViewById(R.id.tv_content_note)

/**
 * Acts on the most recently shown dialog, so it must be called while the wanted dialog is the
 * latest one.
 */
fun MainActivity.clickInDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    idle(1)
}

/** Home list, then the add screen, then the text note. */
fun openNewNote(a: MainActivity = launch()): MainActivity {
    // Passing an already launched activity reuses it, as the help and tip tests do to compare two
    // editors in one activity.
    a.click(R.id.txt_add_note)
    a.click(R.id.layout_normal_note)
    return a
}

/**
 * Returns the bound view of a page; the !! fails if that page has not been laid out yet, which is
 * why tabs are clicked and idled first.
 */
fun RecyclerView.page(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

fun RecyclerView.clickItem(position: Int, id: Int) {
    // findViewHolderForAdapterPosition returns null for a position with no bound holder, so the
    // list scrolls there first.
    scrollToPosition(position)
    idle(1)
    findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    idle(1)
}
