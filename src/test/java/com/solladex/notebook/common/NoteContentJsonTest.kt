/*
 * Tests the JSON writers in Common for each note kind. Each test builds a content object,
 * serialises it, parses the string with org.json and checks each key by name. getInt and getString
 * throw on a missing key, while optInt and optString are used where a key may be absent. In those
 * places the written value differs from the fallback, so a missing key still fails.
 */
package com.solladex.notebook.common

import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.database.itemjson.UserNoteSync
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each note kind's content JSON, written by Common and read back with the keys its editor, widget and backup read. */
@RunWith(RobolectricTestRunner::class)
class NoteContentJsonTest {

    @Test
    fun normalNote() {
        val json = JSONObject(Common.objectNoteNormalToString(NoteNormalContent(
            "Buy milk", "#FFFFEE58", 18, "#FF000000", 1, 0, 2, 2, "vip/moon/moon_1.webp", "#33000000")))
        assertEquals("Buy milk", json.getString("content"))
        assertEquals("#FFFFEE58", json.getString("backgroundColor"))
        assertEquals("#FF000000", json.getString("textColor"))
        assertEquals(18, json.getInt("sizeText"))
        assertEquals(1, json.getInt("bold"))
        assertEquals(0, json.getInt("italic"))
        // The fallbacks of 1 differ from the written 2s, so a dropped key fails instead of passing
        // by default.
        assertEquals(2, json.optInt("align", 1))
        assertEquals(2, json.optInt("typeBackground", 1))
        // An empty fallback against a non-empty value catches a missing background link or
        // contrast colour.
        assertEquals("vip/moon/moon_1.webp", json.optString("linkBackground", ""))
        assertEquals("#33000000", json.optString("contrastColor", ""))
    }

    @Test
    fun listNote() {
        // The two items differ in every flag: eggs has checked 1, bold 0, italic 1, and tea has 0,
        // 1, 0. Reading the wrong item or field therefore shows up.
        val json = JSONObject(Common.objectNoteListToString(NoteListContent(
            20, 1, "symbol_3.png", true,
            arrayListOf(NoteListContent.ContentItem("eggs", 1, 0, 1), NoteListContent.ContentItem("tea", 0, 1, 0)),
            "notelistbg2.webp", "#FFFFFFFF", "#FF212121", "#FF9E9E9E",
            NoteListContent.HeaderItem("Shopping", 1, 0, "#FF3F51B5"), "#22000000")))
        assertEquals(20, json.getInt("textSize"))
        assertEquals(1, json.getInt("typeBackground"))
        assertEquals("symbol_3.png", json.getString("symbol"))
        assertEquals(true, json.getBoolean("showCheckBox"))
        assertEquals("notelistbg2.webp", json.getString("background"))
        assertEquals("#FFFFFFFF", json.getString("backgroundContent"))
        assertEquals("#FF212121", json.getString("textColorContent"))
        assertEquals("#FF9E9E9E", json.getString("borderColor"))
        assertEquals("#22000000", json.optString("contrastColor", ""))
        // The header is written as a nested object under itemHeader, with its colour under
        // headerColor.
        val header = json.getJSONObject("itemHeader")
        assertEquals(listOf("Shopping", 1, 0, "#FF3F51B5"),
            listOf(header.getString("value"), header.getInt("bold"), header.getInt("italic"), header.getString("headerColor")))
        // itemList keeps insertion order, so index 1 is tea.
        val items = json.getJSONArray("itemList")
        assertEquals(2, items.length())
        val second = items.getJSONObject(1)
        assertEquals(listOf("tea", 0, 1, 0),
            listOf(second.getString("content"), second.getInt("checked"), second.getInt("bold"), second.getInt("italic")))
    }

    @Test
    fun timetableNote() {
        // The TimetableItem values follow the order of the read assertions: value, text colour,
        // background colour, bold, italic, isDefaultTextColor, isDefaultBackgroundColor.
        val cell = TimetableItem("Maths", "#FF000000", "#FFFFFFFF", 1, 1, 0, 1)
        val json = JSONObject(Common.objectTimetableToString(TimetableContent(
            14, 2, "vip/book/grid_1.webp", 1, "#FF757575", 1, arrayListOf(TimetableColumn(arrayListOf(cell))),
            TimetableItem("Week", "#FF111111", "#FFEEEEEE", 0, 1, 1, 0), 2, 3, "#11000000", 2, 120, "timetable_7.jpg")))
        assertEquals(14, json.getInt("textSize"))
        assertEquals(2, json.getInt("typeBackground"))
        assertEquals("vip/book/grid_1.webp", json.getString("background"))
        assertEquals(1, json.getInt("typeBorder"))
        assertEquals("#FF757575", json.getString("borderColor"))
        assertEquals(1, json.getInt("countColumn"))
        // On read, lineCount falls back to 1 and itemHeight to 100, and the written 2 and 120
        // differ from both.
        assertEquals(2, json.optInt("lineCount", 1))
        assertEquals(120, json.optInt("itemHeight", 100))
        assertEquals("timetable_7.jpg", json.optString("notePictureName", ""))
        assertEquals("#11000000", json.optString("contrastColor", ""))
        // The timetable header keeps its colour under textColor, not the checklist header's
        // headerColor.
        val header = json.getJSONObject("itemHeader")
        assertEquals(listOf("Week", 0, 1, "#FF111111"),
            listOf(header.getString("value"), header.getInt("bold"), header.getInt("italic"), header.getString("textColor")))
        // Cells sit two levels deep: first columnList, then each column's listTimetableItem array.
        val read = json.getJSONArray("columnList").getJSONObject(0).getJSONArray("listTimetableItem").getJSONObject(0)
        assertEquals(listOf("Maths", "#FF000000", "#FFFFFFFF", 1, 1, 0, 1), listOf(
            read.getString("value"), read.getString("textColor"), read.getString("backgroundColor"), read.getInt("bold"),
            read.getInt("italic"), read.getInt("isDefaultTextColor"), read.getInt("isDefaultBackgroundColor")))
    }

    @Test
    fun backupOfNotes() {
        // The entity's constructor values are given in the same order as the backup keys checked
        // below: id, contentJson, type, pin, create and update seconds, maxWidth, maxHeight,
        // password, name.
        val note = UserNoteEntity(7, "{\"content\":\"a\"}", 1, 1, 1700000000, 1700000100, 72, 108, "1234", "Note A")
        val json = JSONObject(Common.objectUserNotesToString(UserNoteSync(1700000200000L, listOf(note))))
        // timeMillisSync is read with getLong, because 1,700,000,200,000 is far above the Int
        // limit of 2,147,483,647.
        assertEquals(1700000200000L, json.getLong("timeMillisSync"))
        val read = json.getJSONArray("listUserNote").getJSONObject(0)
        // contentJson stays a string holding escaped JSON, not a nested object.
        assertEquals(listOf(7, "{\"content\":\"a\"}", 1, 1, 1700000000, 1700000100, 72, 108, "1234", "Note A"), listOf(
            read.getInt("id"), read.getString("contentJson"), read.getInt("type"), read.getInt("pin"),
            read.getInt("timeSecondCreate"), read.getInt("timeSecondUpdate"), read.getInt("maxWidth"),
            read.getInt("maxHeight"), read.getString("password"), read.getString("name")))
    }
}
