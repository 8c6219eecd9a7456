/*
 * Checks the rules beneath the text-note editor's jobs: the exact JSON a save writes, how a stored
 * or older note reopens, when save inserts, updates or does nothing, and how the contrast seekbar
 * maps to an overlay colour and back. It reuses json, saved, click, note, openNewNote, page and
 * clickItem from NormalNoteJobsTest in the same package. After each test the database is reset and
 * MainActivity.isVip is cleared.
 */
package com.solladex.notebook.normalnote

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.dao
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules the editor's jobs rest on: the saved JSON, the note status, the contrast mapping. */
@RunWith(RobolectricTestRunner::class)
class NormalNoteRulesTest {

    @After
    fun reset() {
        resetDatabase()
        MainActivity.isVip = false
    }

    /**
     * Default colour of an icon's tint; the !! requires a tint list to be set on the icon.
     */
    private fun MainActivity.tint(id: Int) = ImageViewCompat.getImageTintList(findViewById<ImageView>(id))!!.defaultColor

    /**
     * Colour of the overlay view laid over the note, read from its ColorDrawable background.
     */
    private fun MainActivity.contrast() = (findViewById<View>(R.id.view_contrast).background as ColorDrawable).color

    /**
     * Opens the colour menu and then its contrast entry; the tests read the seekbar's progress
     * after each reopening.
     */
    private fun MainActivity.openContrastSheet(): SeekBar {
        click(R.id.img_color)
        click(R.id.txt_custom_contrast)
        return findViewById(R.id.sb_contrast)
    }

    @Test
    fun savedJsonHoldsTheNoteAndReopeningRestoresIt() {
        val stored = NoteNormalContent("Line", "#FF112233", 20, "#FF445566", 1, 1, 3, 2, "basic/moon/moon_free_2.webp", "#37000000")
        storeNote(11, 1, Common.objectNoteNormalToString(stored))
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 11)
        val primary = ContextCompat.getColor(a, R.color.colorPrimary)
        assertEquals("Line", a.note().text.toString())
        assertEquals("20sp", a.findViewById<TextView>(R.id.txt_size).text.toString())
        // Text size is applied in sp, so the pixel size equals applyDimension of 20sp for the
        // current display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, a.resources.displayMetrics), a.note().textSize)
        assertEquals(0xFF445566.toInt(), a.note().currentTextColor)
        // Bold and italic stored as 1 show as icons tinted colorPrimary.
        assertEquals(primary, a.tint(R.id.img_bold))
        assertEquals(primary, a.tint(R.id.img_italic))
        // align 3 shows as end alignment at the top.
        assertEquals(Gravity.END or Gravity.TOP, a.note().gravity)
        assertEquals(0x37000000, a.contrast())
        a.note().setText("Line 2")
        a.click(R.id.img_save)
        val json = saved(11)
        // Exactly these ten keys and no others, so adding or renaming a field fails this check.
        assertEquals(setOf("content", "backgroundColor", "sizeText", "textColor", "bold", "italic", "align", "typeBackground", "linkBackground", "contrastColor"), json.keys().asSequence().toSet())
        assertEquals("Line 2", json.getString("content"))
        // Fields that were not edited keep their stored values through the save.
        assertEquals("#FF112233", json.getString("backgroundColor"))
        assertEquals(20, json.getInt("sizeText"))
        assertEquals("#FF445566", json.getString("textColor"))
        assertEquals(1, json.getInt("bold"))
        assertEquals(1, json.getInt("italic"))
        assertEquals(3, json.getInt("align"))
        assertEquals(2, json.getInt("typeBackground"))
        assertEquals("basic/moon/moon_free_2.webp", json.getString("linkBackground"))
        assertEquals("#37000000", json.getString("contrastColor"))
    }

    @Test
    fun noteWithoutTheLaterKeysReopensWithDefaults() {
        // An older JSON with only the first six keys, lacking align, background type, picture and
        // contrast.
        storeNote(12, 1, """{"content":"Old","backgroundColor":"#FFFEFF9C","sizeText":14,"textColor":"#FF000000","bold":0,"italic":0}""")
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 12)
        assertEquals("Old", a.note().text.toString())
        // A missing align falls back to start-top, and a missing contrast gives a fully
        // transparent overlay at progress 255, the midpoint of the mapping.
        assertEquals(Gravity.START or Gravity.TOP, a.note().gravity)
        assertEquals(0, android.graphics.Color.alpha(a.contrast()))
        assertEquals(255, a.openContrastSheet().progress)
    }

    @Test
    fun statusDecidesInsertUpdateOrNothing() {
        val a = openNewNote()
        // Toasts are counted from this point, since earlier toasts may already exist.
        val toasts = ShadowToast.shownToastCount()
        a.note().setText("Once")
        a.click(R.id.img_save)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        val row = dao().getAllNoteUser().single()
        // Saving again with no change shows no toast and leaves one row.
        a.click(R.id.img_save)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        a.click(R.id.img_bold)
        // A change makes the note unsaved again, and this save updates the same row.
        a.click(R.id.img_save)
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        assertEquals(a.getString(R.string.saved_change), ShadowToast.getTextOfLatestToast())
        assertEquals(row.id, dao().getAllNoteUser().single().id)
        assertEquals(1, saved(row.id).getInt("bold"))
        // A saved, unchanged note leaves on back with no exit dialog.
        a.click(R.id.img_back)
        assertTrue(a.screen() is NotesFragment)
    }

    @Test
    fun openingSheetsAndARefusedVipPictureLeaveASavedNoteSaved() {
        storeNote(13, 1, json("Unchanged"))
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 13)
        a.click(R.id.txt_size)
        a.openContrastSheet()
        // Opening the size, contrast, text-colour and background sheets without picking anything
        // must not count as a change.
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_text_color)
        a.click(R.id.img_color)
        a.click(R.id.txt_custom_background)
        val pages = a.findViewById<ViewPager2>(R.id.vp_background).getChildAt(0) as RecyclerView
        a.findViewById<TabLayout>(R.id.tab_background).getTabAt(1)!!.view.performClick()
        com.solladex.notebook.idle(1)
        pages.page(1).findViewById<RecyclerView>(R.id.rlv_picture).clickItem(0, R.id.img_thumb)
        // Refusing the VIP dialog keeps the editor open and the note unchanged.
        a.clickInDialog(R.id.txt_cancel)
        assertTrue(a.screen() is NormalNoteFragment)
        a.click(R.id.img_back)
        assertTrue(a.screen() is NotesFragment)
        // The content must still be exactly the string json produces, and back must have left
        // without asking.
        assertEquals(json("Unchanged"), dao().getNoteByID(13)!!.contentJson)
    }

    @Test
    fun contrastMapsBothWays() {
        storeNote(14, 1, Common.objectNoteNormalToString(
            NoteNormalContent("C", "#FFFEFF9C", 12, "#FF000000", 0, 0, 1, 1, "basic/cute/cute_free_6.webp", "#37000000")))
        val a = launch("ACTION_START_NORMAL_FRAGMENT", 14)
        // Stored "#37000000" has alpha 0x37 = 55, giving progress 255 - 55 = 200.
        assertEquals(200, a.openContrastSheet().progress)
        // From 0 to 254 the overlay is black with alpha 255 - progress, at 255 it is transparent
        // white, and above that it is white with alpha progress - 255; for example 400 gives 145 =
        // 0x91, hence 0x91FFFFFF.
        val overlays = mapOf(0 to 0xFF000000.toInt(), 15 to 0xF0000000.toInt(), 254 to 0x01000000, 255 to 0x00FFFFFF,
            256 to 0x01FFFFFF, 400 to 0x91FFFFFF.toInt(), 510 to 0xFFFFFFFF.toInt())
        for ((progress, overlay) in overlays) {
            a.findViewById<SeekBar>(R.id.sb_contrast).progress = progress
            assertEquals(overlay, a.contrast())
            // Reopening the sheet must read back the same progress, so the mapping has to reverse
            // exactly at every sample.
            assertEquals(progress, a.openContrastSheet().progress)
        }
        a.findViewById<SeekBar>(R.id.sb_contrast).progress = 400
        a.click(R.id.img_save)
        // The stored string is upper-case hex with alpha first.
        assertEquals("#91FFFFFF", saved(14).getString("contrastColor"))
    }
}
