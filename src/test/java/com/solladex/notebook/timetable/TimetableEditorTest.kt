/*
 * Drives the timetable editor from the home screen, from a widget-style launch intent and from
 * stored notes, checking each user job and the rules beneath it. Tests open the editor with
 * openNew or with launch plus an action and note id. They act through click, tapCell, type and
 * sheetList, each of which idles so that posted work has run, and then read the adapter, the cell
 * views, or the saved row parsed back into TimetableContent with Gson. storeTable writes type-3
 * notes from plain column lists, and template parses the raw template resources to give expected
 * values; resetApp runs after every test.
 */
package com.solladex.notebook.timetable

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.dao
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.payVip
import com.solladex.notebook.resetApp
import com.solladex.notebook.screen
import com.solladex.notebook.storeNote
import com.solladex.notebook.ui.MainActivity
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.TimetableFragment
import com.solladex.notebook.ui.fragments.VIPFragment
import com.solladex.notebook.ui.fragments.bts.table.SizeTableFragment
import com.solladex.notebook.ui.fragments.bts.table.TypeCellTableFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Each job of the timetable editor, run from the app's start as a user runs it; then the rules they rest on:
 * the grid's resizing, the content JSON and the save status.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp")
class TimetableEditorTest {
    private lateinit var activity: MainActivity

    @After
    fun reset() {
        resetApp()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(1)
    }

    /**
     * Casts the current screen, so it throws if any screen other than the editor is showing.
     */
    private fun editor() = activity.screen() as TimetableFragment
    private fun adapter() = activity.findViewById<RecyclerView>(R.id.recycler_timetable).adapter as TimetableAdapter
    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and the
     * !! then fails the test.
     */
    private fun cell(position: Int): View =
        activity.findViewById<RecyclerView>(R.id.recycler_timetable).findViewHolderForAdapterPosition(position)!!.itemView
    private fun cellText(position: Int) = cell(position).findViewById<TextView>(R.id.txt_value_item)
    /**
     * typeItem 1 selects the type-1 box, and any other value selects the type-2 box; taps and
     * colours go to that box, not to the outer cell view.
     */
    private fun cellBox(position: Int): View = cell(position).findViewById(
        if (adapter().typeItem == 1) R.id.layout_item_timetable_type_1 else R.id.layout_item_timetable_type_2
    )
    /**
     * Reads the solid colour of the box's GradientDrawable; this fails if the background is
     * another kind of drawable or has no colour.
     */
    private fun cellColor(position: Int) = (cellBox(position).background as GradientDrawable).color!!.defaultColor
    private fun tapCell(position: Int) {
        cellBox(position).performClick()
        idle(1)
    }
    private fun type(text: String) = activity.findViewById<EditText>(R.id.edt_input).setText(text)
    /**
     * Scrolls first so that the holder exists, then clicks either the whole row (target 0) or its
     * child view with id target.
     */
    private fun sheetList(id: Int, position: Int, target: Int = 0) {
        activity.findViewById<RecyclerView>(id).scrollToPosition(position)
        idle(1)
        val item = activity.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
        (if (target == 0) item else item.findViewById(target)).performClick()
        idle(1)
    }
    /** The colour picker keeps colours in whole HSL steps, so a picked colour comes back within a few units. */
    private fun assertNear(expected: String, actual: Int) =
        listOf(Color::alpha, Color::red, Color::green, Color::blue).forEach { assertEquals(it(Color.parseColor(expected)).toFloat(), it(actual).toFloat(), 3f) }
    private fun notes() = dao().getAllNoteUser()
    private fun content(note: UserNoteEntity): TimetableContent = Gson().fromJson(note.contentJson, TimetableContent::class.java)
    /**
     * Reads the raw JSON at Common.TEMPLATES[position]; position 0 is what a new table is built
     * from, as the first test checks.
     */
    private fun template(position: Int): TimetableContent = Gson().fromJson(
        activity.resources.openRawResource(Common.TEMPLATES[position]).bufferedReader().use { it.readText() },
        TimetableContent::class.java
    )

    /**
     * The same path a user takes: the add button on home, then the timetable choice.
     */
    private fun openNew() {
        activity = launch()
        click(R.id.txt_add_note)
        click(R.id.layout_timetable)
    }

    /**
     * Each vararg list becomes one column of black-on-white items, at text size 14, with the
     * header "Week". For example, ("Mon","Math") and ("Tue","Art") give 2 columns of 2 rows, and
     * the adapter lists them by row as Mon, Tue, Math, Art.
     */
    private fun storeTable(id: Int, vararg columns: List<String>) = storeNote(
        id, 3, Common.objectTimetableToString(
            TimetableContent(
                14, 1, "#FF336699", 2, "#FF112233", columns.size,
                ArrayList(columns.map { c -> TimetableColumn(ArrayList(c.map { TimetableItem(it, "#FF000000", "#FFFFFFFF", 0, 0, 1, 1) })) }),
                TimetableItem("Week", "#FF000000", "#00000000", 1, 0, 1, 1), 1, 0, "#00FFFFFF", 1, 0, ""
            )
        )
    )

    @Test
    fun newTimetableFromTheAddScreenIsBuiltFromTheDefaultTemplate() {
        openNew()
        val default = template(0)
        // The default template is 3 by 3: 9 cells, with the span equal to the column count of 3.
        assertEquals(9, adapter().itemCount)
        assertEquals(3, (activity.findViewById<RecyclerView>(R.id.recycler_timetable).layoutManager as GridLayoutManager).spanCount)
        assertEquals("", cellText(0).text.toString())
        assertEquals(Color.parseColor(default.columnList[0].listTimetableItem[0].backgroundColor), cellColor(0))
        // Position 3 is the first column of the second row, because the adapter lays cells out by
        // row across 3 columns.
        assertEquals(Color.parseColor(default.columnList[0].listTimetableItem[1].backgroundColor), cellColor(3))
        assertEquals(Color.parseColor(default.itemHeader.textColor), activity.findViewById<TextView>(R.id.txt_title_timetable).currentTextColor)
        assertEquals("${default.textSize}sp", activity.findViewById<TextView>(R.id.txt_size).text.toString())
        // Opening a new table stores nothing until it is saved.
        assertTrue(notes().isEmpty())
    }

    @Test
    fun storedTimetableOpensFromTheHomeList() {
        storeTable(500, listOf("Mon", "Math"), listOf("Tue", "Art"))
        activity = launch()
        activity.findViewById<RecyclerView>(R.id.rv_my_note).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1)
        // 2 columns by 2 rows gives 4 cells; position 1 is column 1, row 0.
        assertEquals(4, adapter().itemCount)
        assertEquals(listOf("Mon", "Tue", "Math", "Art"), (0..3).map { cellText(it).text.toString() })
        assertEquals("Week", activity.findViewById<TextView>(R.id.txt_title_timetable).text.toString())
        assertEquals("14sp", activity.findViewById<TextView>(R.id.txt_size).text.toString())
    }

    @Test
    fun storedTimetableOpensFromAWidgetIntent() {
        storeTable(501, listOf("Mon", "Math"), listOf("Tue", "Art"))
        activity = launch("ACTION_START_TIMETABLE_FRAGMENT", 501)
        assertTrue(activity.screen() is TimetableFragment)
        assertEquals(listOf("Mon", "Tue", "Math", "Art"), (0..3).map { cellText(it).text.toString() })
    }

    @Test
    fun rowsColumnsAndLinesChangeFromTheSizeSheet() {
        openNew()
        click(R.id.img_cell_number)
        assertTrue(editor().childFragmentManager.findFragmentById(R.id.fragment_container_bts) is SizeTableFragment)
        // Sheet positions are counts minus one: column position 4 gives 5 columns and row position
        // 1 gives 2 rows, so 5 × 2 = 10 cells with a span of 5.
        sheetList(R.id.recycler_count_column, 4)
        sheetList(R.id.recycler_count_row, 1)
        assertEquals(10, adapter().itemCount)
        assertEquals(5, (activity.findViewById<RecyclerView>(R.id.recycler_timetable).layoutManager as GridLayoutManager).spanCount)
        // Column position 1 gives 2 columns by 2 rows, which is 4 cells; line position 2 sets 3
        // lines as both minLines and maxLines.
        sheetList(R.id.recycler_count_column, 1)
        sheetList(R.id.recycler_count_line, 2)
        assertEquals(4, adapter().itemCount)
        assertEquals(3, cellText(0).maxLines)
        assertEquals(3, cellText(0).minLines)
        assertEquals(3, adapter().line)
    }

    @Test
    fun typingEditsACellAndDoneMovesOnToTheNext() {
        openNew()
        tapCell(0)
        type("Mon")
        assertEquals("Mon", cellText(0).text.toString())
        // Done moves input on to the next cell in row order; cell 1 is column 1, row 0, which the
        // saved check below confirms.
        click(R.id.img_done)
        type("Tue")
        assertEquals("Tue", cellText(1).text.toString())
        // Tapping another cell keeps the text already typed into earlier cells.
        tapCell(4)
        assertEquals(listOf("Mon", "Tue"), listOf(cellText(0).text.toString(), cellText(1).text.toString()))
        click(R.id.img_save)
        // single() also checks that exactly one row was inserted.
        val saved = content(notes().single())
        assertEquals("Mon", saved.columnList[0].listTimetableItem[0].value)
        assertEquals("Tue", saved.columnList[1].listTimetableItem[0].value)
    }

    @Test
    fun cellTypeChangesFromItsSheet() {
        openNew()
        click(R.id.img_type_item)
        click(R.id.txt_type_cell_2)
        assertEquals(2, adapter().typeItem)
        assertNotNull(cell(0).findViewById(R.id.layout_item_timetable_type_2))
        click(R.id.img_save)
        // Cell type 2 is stored in the content as typeBorder 2.
        assertEquals(2, content(notes().single()).typeBorder)
    }

    @Test
    fun eachTemplateParsesAndIsApplied() {
        openNew()
        click(R.id.img_templates)
        val buttons = listOf(R.id.txt_template_1, R.id.txt_template_2, R.id.txt_template_3, R.id.txt_template_4, R.id.txt_template_5, R.id.txt_template_6)
        // Going from the last index down means the first pick is not template 0, which a new table
        // already shows, so every pick changes the table; each save updates the same single row.
        for (position in Common.TEMPLATES.indices.reversed()) {
            click(buttons[position])
            click(R.id.img_save)
            val expected = template(position)
            val saved = content(notes().single())
            assertEquals(position, saved.template)
            assertEquals(expected.textSize, saved.textSize)
            assertEquals(expected.typeBackground, saved.typeBackground)
            assertEquals(expected.background, saved.background)
            assertEquals(expected.typeBorder, saved.typeBorder)
            assertEquals(expected.borderColor, saved.borderColor)
            assertEquals(expected.itemHeader.textColor, saved.itemHeader.textColor)
            // Only the top-left 3 columns by 3 rows are compared.
            for (c in 0..2) for (r in 0..2) {
                val e = expected.columnList[c].listTimetableItem[r]
                val s = saved.columnList[c].listTimetableItem[r]
                assertEquals(listOf(e.textColor, e.backgroundColor, e.bold, e.italic), listOf(s.textColor, s.backgroundColor, s.bold, s.italic))
            }
            assertEquals(Color.parseColor(expected.columnList[0].listTimetableItem[0].backgroundColor), cellColor(0))
        }
    }

    @Test
    fun textSizeAndColoursOfHeaderCellsAndBorder() {
        openNew()
        click(R.id.txt_size)
        // Position 8 of the size list is 14sp, and the cells are sized at 14sp × scaledDensity,
        // within 0.1px.
        sheetList(R.id.rlv_text_size, 8, R.id.txt_font)
        assertEquals("14sp", activity.findViewById<TextView>(R.id.txt_size).text.toString())
        assertEquals(14f * activity.resources.displayMetrics.scaledDensity, cellText(0).textSize, 0.1f)
        val red = Common.LIST_COLOR_MATERIAL[0]
        click(R.id.img_color)
        click(R.id.txt_custom_title_color)
        sheetList(R.id.recyclerview_color, 0, R.id.view_color)
        // The title colour takes the first material colour within the picker's rounding.
        assertNear(red, activity.findViewById<TextView>(R.id.txt_title_timetable).currentTextColor)
        click(R.id.img_color)
        click(R.id.txt_custom_text_color)
        tapCell(1)
        // The custom text colour reaches the tapped cell only after it is confirmed with
        // txt_ok_custom; cell 0 keeps black.
        click(R.id.txt_ok_custom)
        sheetList(R.id.recyclerview_color, 0, R.id.view_color)
        assertNear(red, cellText(1).currentTextColor)
        assertEquals(Color.BLACK, cellText(0).currentTextColor)
        click(R.id.img_color)
        click(R.id.txt_custom_border_color)
        sheetList(R.id.recyclerview_color, 0, R.id.view_color)
        click(R.id.img_save)
        val saved = content(notes().single())
        assertEquals(14, saved.textSize)
        assertNear(red, Color.parseColor(saved.itemHeader.textColor))
        assertNear(red, Color.parseColor(saved.columnList[1].listTimetableItem[0].textColor))
        // Colours are saved as strings, so they are parsed back and compared with the same
        // tolerance.
        assertNear(red, Color.parseColor(saved.borderColor))
    }

    @Test
    fun backgroundColourPictureAndContrast() {
        openNew()
        val green = Common.LIST_COLOR_MATERIAL[5]
        click(R.id.img_color)
        click(R.id.txt_custom_background)
        sheetList(R.id.recyclerview_color, 5, R.id.view_color)
        click(R.id.img_save)
        content(notes().single()).let {
            // A plain colour background is stored as typeBackground 1 with the colour string.
            assertEquals(1, it.typeBackground)
            assertNear(green, Color.parseColor(it.background))
        }
        // On page 1 the first picture opens the VIP dialog for this unpaid user and is not
        // applied.
        activity.findViewById<ViewPager2>(R.id.vp_background).currentItem = 1
        idle(1)
        sheetList(R.id.rlv_picture, 0, R.id.img_thumb)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rlv_detail_vip))
        // A picture from page 2 is applied: it is stored as typeBackground 2 with
        // LIST_BACKGROUND[1][1]'s uri, so page 2 reads LIST_BACKGROUND[1].
        activity.findViewById<ViewPager2>(R.id.vp_background).currentItem = 2
        idle(1)
        sheetList(R.id.rlv_picture, 1, R.id.img_thumb)
        click(R.id.img_color)
        click(R.id.txt_custom_contrast)
        // With contrast at 100, the saved contrastColor must equal this exact string.
        activity.findViewById<SeekBar>(R.id.sb_contrast).progress = 100
        idle(1)
        click(R.id.img_save)
        content(notes().single()).let {
            assertEquals(2, it.typeBackground)
            assertEquals(Common.LIST_BACKGROUND[1][1].uriBackground, it.background)
            assertEquals("#9b000000", it.contrastColor)
        }
    }

    @Test
    fun saveStoresANewRowWithItsPictureThenUpdatesIt() {
        openNew()
        tapCell(0)
        type("Mon")
        // Tapping the next cell keeps "Mon" in cell 0 before the save.
        tapCell(1)
        click(R.id.img_save)
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        val first = notes().single()
        assertEquals(3, first.type)
        // The first save inserts a type-3 row and writes a picture file of nonzero length, named
        // in the content, under the external pictures folder.
        val picture = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), content(first).notePictureName)
        assertTrue(picture.length() > 0)
        // Input now goes to cell 1, which is columnList[1] row 0, where "Art" is checked after the
        // second save.
        type("Art")
        tapCell(2)
        click(R.id.img_save)
        // The second save shows saved_change and keeps the same id, so it updated the row.
        assertEquals(activity.getString(R.string.saved_change), ShadowToast.getTextOfLatestToast())
        val second = notes().single()
        assertEquals(first.id, second.id)
        assertEquals("Art", content(second).columnList[1].listTimetableItem[0].value)
        click(R.id.img_back)
        assertTrue(activity.screen() is NotesFragment)
        activity.findViewById<RecyclerView>(R.id.rv_my_note).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1)
        // Reopening from home shows both values that were saved.
        assertEquals(listOf("Mon", "Art"), listOf(cellText(0).text.toString(), cellText(1).text.toString()))
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        openNew()
        tapCell(0)
        type("Mon")
        tapCell(1)
        activity.onBackPressed()
        idle(1)
        // dialogExit is a static on TimetableFragment; txt_exit leaves without saving, so no row
        // exists.
        assertTrue(TimetableFragment.dialogExit.isShowing)
        TimetableFragment.dialogExit.findViewById<View>(R.id.txt_exit).performClick()
        idle(1)
        assertTrue(activity.screen() is NotesFragment)
        assertTrue(notes().isEmpty())
        click(R.id.txt_add_note)
        click(R.id.layout_timetable)
        tapCell(0)
        type("Tue")
        tapCell(1)
        // img_back asks first as well, and txt_save writes the row before going back to
        // NotesFragment.
        click(R.id.img_back)
        assertTrue(TimetableFragment.dialogExit.isShowing)
        TimetableFragment.dialogExit.findViewById<View>(R.id.txt_save).performClick()
        idle(1)
        assertTrue(activity.screen() is NotesFragment)
        assertEquals("Tue", content(notes().single()).columnList[0].listTimetableItem[0].value)
    }

    @Test
    fun passwordShowsTheVipDialogToAnUnpaidUser() {
        openNew()
        // For an unpaid user the lock opens the VIP detail dialog, and its OK button goes to
        // VIPFragment.
        click(R.id.img_lock)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById(R.id.rlv_detail_vip))
        dialog.findViewById<View>(R.id.txt_ok).performClick()
        idle(1)
        assertTrue(activity.screen() is VIPFragment)
    }

    @Test
    fun passwordAndNameAreSetAndSavedForAPaidUser() {
        // Paid before launch, so the activity starts in the paid state and the lock opens the
        // password dialog.
        payVip()
        activity = launch()
        click(R.id.txt_add_note)
        click(R.id.layout_timetable)
        click(R.id.img_lock)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_detail_new_pass).setText("1234")
        dialog.findViewById<EditText>(R.id.edt_detail_confirm_pass).setText("1234")
        dialog.findViewById<EditText>(R.id.edt_reminiscent_name).setText("Week")
        dialog.findViewById<View>(R.id.txt_ok).performClick()
        idle(1)
        assertEquals(activity.getString(R.string.passCreated), ShadowToast.getTextOfLatestToast())
        click(R.id.img_save)
        // The password and name entered in the dialog are stored on the row only once the note is
        // saved.
        notes().single().let {
            assertEquals("1234", it.password)
            assertEquals("Week", it.name)
        }
    }

    @Test
    fun helpDialogOpensAndItsHintStopsForGood() {
        openNew()
        // The help icon starts as a running animation; opening help stops it, and a later editor
        // shows no animation at all.
        assertTrue(activity.findViewById<ImageView>(R.id.img_manual).drawable is AnimationDrawable)
        click(R.id.img_manual)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel))
        assertFalse((activity.findViewById<ImageView>(R.id.img_manual).drawable as AnimationDrawable).isRunning)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_cancel).performClick()
        leaveAndAddAgain()
        assertFalse(activity.findViewById<ImageView>(R.id.img_manual).drawable is AnimationDrawable)
    }

    /**
     * Leaves the editor, dropping any changes through txt_exit if the dialog asks, then opens a
     * fresh timetable so that first-run state is shown again.
     */
    private fun leaveAndAddAgain() {
        click(R.id.img_back)
        if (TimetableFragment.dialogExit.isShowing) TimetableFragment.dialogExit.findViewById<View>(R.id.txt_exit).performClick()
        idle(1)
        click(R.id.txt_add_note)
        click(R.id.layout_timetable)
    }

    @Test
    fun firstRunTipsShowOnceEach() {
        openNew()
        // Gives the content of the latest popup only while it is showing, otherwise null.
        val tip = { shadowOf(activity.application).latestPopupWindow?.takeIf { it.isShowing }?.contentView }
        assertEquals(activity.getString(R.string.designTemplatesPopupManual), tip()!!.findViewById<TextView>(R.id.txt_manual).text.toString())
        shadowOf(activity.application).latestPopupWindow.dismiss()
        click(R.id.img_templates)
        // Each tip text is paired with the sheet that tapping the tip opens; null means no sheet
        // opens in fragment_container_bts.
        val tipsAndSheets = listOf(
            R.string.rowCloumnPopupManual to SizeTableFragment::class.java, R.string.colorPopupManual to null,
            R.string.typeTablePopupManual to TypeCellTableFragment::class.java, R.string.textSizePopupManual to null
        )
        for ((text, sheet) in tipsAndSheets) {
            leaveAndAddAgain()
            val view = tip()!!
            assertEquals(activity.getString(text), view.findViewById<TextView>(R.id.txt_manual).text.toString())
            view.findViewById<View>(R.id.view_click).performClick()
            idle(1)
            assertEquals(sheet, editor().childFragmentManager.findFragmentById(R.id.fragment_container_bts)?.javaClass)
        }
        leaveAndAddAgain()
        // After all five tips have been shown, a further editor shows none.
        assertNull(tip())
    }

    /** The hint shown a minute after opening, or null; the host shows its animation (as launch() does the splash's). */
    private fun hintAfterAMinute(): View? {
        // Idles past the one-minute mark; singleOrNull gives null unless exactly one hint is
        // visible.
        idle(61)
        return listOf(R.id.ltv_animation_pin, R.id.ltv_animation_save).map { activity.findViewById<LottieAnimationView>(it) }
            .singleOrNull { it.visibility == View.VISIBLE }?.also { it.drawable.setVisible(true, false) }
    }

    @Test
    fun pinThenSaveHintsShowOnceAfterAMinute() {
        openNew()
        // The pin hint comes first and pinning hides it; the next editor shows the save hint,
        // which saving hides; after that, no hint appears.
        assertEquals(R.id.ltv_animation_pin, hintAfterAMinute()!!.id)
        click(R.id.img_pin)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ltv_animation_pin).visibility)
        leaveAndAddAgain()
        assertEquals(R.id.ltv_animation_save, hintAfterAMinute()!!.id)
        click(R.id.img_save)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ltv_animation_save).visibility)
        leaveAndAddAgain()
        assertNull(hintAfterAMinute())
    }

    /**
     * Lists values column by column from the adapter's own columns, not by row.
     */
    private fun grid() = adapter().arrayTimetableColumn.map { c -> c.listTimetableItem.map { it.value } }

    @Test
    fun gridGrowsAndShrinksKeepingTheCellsThatStay() {
        storeTable(700, listOf("a", "b"), listOf("c", "d"))
        activity = launch("ACTION_START_TIMETABLE_FRAGMENT", 700)
        click(R.id.img_cell_number)
        // Row position 8 gives 9 rows and column position 3 gives 4 columns: 4 × 9 = 36 cells. Old
        // columns keep a and b above 7 blanks, and the new columns are blank.
        sheetList(R.id.recycler_count_row, 8)
        sheetList(R.id.recycler_count_column, 3)
        val empty = List(7) { "" }
        assertEquals(listOf(listOf("a", "b") + empty, listOf("c", "d") + empty, List(9) { "" }, List(9) { "" }), grid())
        // A new column takes its colours from the default template's column at the same index.
        assertEquals(template(0).columnList[3].listTimetableItem[0].backgroundColor, adapter().arrayTimetableColumn[3].listTimetableItem[0].backgroundColor)
        assertEquals(36, adapter().itemCount)
        // Shrinking to 1 column by 2 rows keeps a and b. Growing back to 3 columns adds blank
        // columns, so c and d, once dropped, do not return.
        sheetList(R.id.recycler_count_column, 0)
        sheetList(R.id.recycler_count_row, 1)
        assertEquals(listOf(listOf("a", "b")), grid())
        sheetList(R.id.recycler_count_column, 2)
        click(R.id.img_save)
        assertEquals(listOf(listOf("a", "b"), listOf("", ""), listOf("", "")),
            content(dao().getNoteByID(700)!!).columnList.map { c -> c.listTimetableItem.map { it.value } })
    }

    @Test
    fun contentJsonIsRestoredWholeAndSavedBack() {
        // Builds colours from the value, so each cell is distinct; bold and italic are passed
        // twice, so the last two fields mirror them.
        fun item(value: String, bold: Int, italic: Int) = TimetableItem(value, "#FF00$value$value", "#FF$value${value}00", bold, italic, bold, italic)
        val original = Gson().toJsonTree(
            TimetableContent(
                16, 1, "#FF336699", 2, "#FF112233", 2,
                arrayListOf(TimetableColumn(arrayListOf(item("11", 1, 0), item("22", 0, 1))), TimetableColumn(arrayListOf(item("33", 1, 1), item("44", 0, 0)))),
                TimetableItem("Week", "#FF445566", "#00000000", 0, 1, 1, 1), 1, 3, "#40000000", 2, 0, ""
            )
        ).asJsonObject
        storeNote(600, 3, original.toString())
        activity = launch("ACTION_START_TIMETABLE_FRAGMENT", 600)
        tapCell(0)
        type("55")
        tapCell(1)
        click(R.id.img_save)
        val saved = JsonParser.parseString(dao().getNoteByID(600)!!.contentJson).asJsonObject
        // The only edit expected is cell 0 becoming "55"; itemHeight and notePictureName are
        // removed from both sides because the save writes them anew.
        original.getAsJsonArray("columnList")[0].asJsonObject.getAsJsonArray("listTimetableItem")[0].asJsonObject.addProperty("value", "55")
        listOf("itemHeight", "notePictureName").forEach { original.remove(it); saved.remove(it) }
        assertEquals(original, saved)
    }

    /** The height of one cell, as the editor measures it for the widget (txt_check_height). */
    private fun cellHeightAt(sp: Float) = TextView(activity).run {
        // 4dp of padding rounded to whole pixels: at density 2, 8.5 becomes 8px.
        val padding = (4 * resources.displayMetrics.density + 0.5f).toInt()
        setPadding(padding, padding, padding, padding)
        text = "A"
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        measuredHeight
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savedItemHeightFollowsTheTextSize() {
        openNew()
        click(R.id.img_save)
        assertEquals(cellHeightAt(12f), content(notes().single()).itemHeight)
        click(R.id.txt_size)
        sheetList(R.id.rlv_text_size, 14, R.id.txt_font)
        click(R.id.img_templates)
        click(R.id.txt_template_2)
        click(R.id.img_save)
        // After picking size 14 and then template 2, the saved height is expected to be that of
        // 12sp once more.
        assertEquals(cellHeightAt(12f), content(notes().single()).itemHeight)
    }

    @Test
    fun saveStatusFollowsSavesAndChanges() {
        openNew()
        val saveTint = { ImageViewCompat.getImageTintList(activity.findViewById<ImageView>(R.id.img_save))!!.defaultColor }
        val saved = ContextCompat.getColor(activity, R.color.colorPrimary)
        // A new, unsaved table does not use the colorPrimary tint.
        assertNotEquals(saved, saveTint())
        click(R.id.img_save)
        assertEquals(saved, saveTint())
        val stored = notes().single()
        ShadowToast.reset()
        click(R.id.img_save)
        // A second save with no changes shows no toast.
        assertEquals(0, ShadowToast.shownToastCount())
        click(R.id.img_type_item)
        click(R.id.txt_type_cell_1)
        // Picking the cell type the table already has leaves it saved.
        assertEquals(saved, saveTint())
        click(R.id.txt_size)
        sheetList(R.id.rlv_text_size, 8, R.id.txt_font)
        assertNotEquals(saved, saveTint())
        // Changing the size marks the table as changed but does not write the row until it is
        // saved.
        assertEquals(stored.contentJson, notes().single().contentJson)
        activity.onBackPressed()
        idle(1)
        assertTrue(TimetableFragment.dialogExit.isShowing)
        TimetableFragment.dialogExit.findViewById<View>(R.id.txt_save).performClick()
        idle(1)
        // Saving from the exit dialog stores the new size, 14.
        assertEquals(14, content(notes().single()).textSize)
        activity.findViewById<RecyclerView>(R.id.rv_my_note).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1)
        // Reopening from home starts saved, so back leaves with no dialog.
        assertEquals(saved, saveTint())
        activity.onBackPressed()
        idle(1)
        assertTrue(activity.screen() is NotesFragment)
    }
}
