/*
 * Checks what Back does on the home list and in the editors. On the home list, Back shows the
 * rating dialog when the time stored in the KEY_SHF preferences is old enough and don't-show-again
 * is not ticked; otherwise it shows the exit dialog. ratingLastShown writes that time directly. In
 * an editor, Back asks first when there are unsaved changes or the note is new, and returns home
 * without a dialog when the note is saved. isRating tells the two home dialogs apart by the
 * don't-show checkbox.
 */
package com.solladex.notebook.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.solladex.notebook.R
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Back from the home list (rating or exit dialog, exit) and from an editor. */
@RunWith(RobolectricTestRunner::class)
class MainActivityBackTest {
    /**
     * The same preferences file the app reads, so tests can set the rating time and clear
     * KEY_DONT_SHOW_AGAIN.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("KEY_SHF", Context.MODE_PRIVATE)
    private val note = """{"backgroundColor":"#FFFFFF","textColor":"#000000","sizeText":16,"content":"a","bold":0,"italic":0}"""

    @After
    fun reset() = resetDatabase()

    private fun ratingLastShown(daysAgo: Int) =
        prefs.edit().putLong("KEY_TIME_SHOW_DIALOG_RATE", System.currentTimeMillis() - daysAgo * 86_400_000L).commit()

    /** Presses Back and gives the dialog it shows. */
    private fun MainActivity.back(): Dialog {
        onBackPressed()
        idle()
        // Fails unless a dialog is showing; the caller then drives the returned dialog.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun Dialog.isRating() = findViewById<View>(R.id.cb_dont_show) != null

    @Test
    fun backFromTheHomeListAsksToExitAndExitClosesTheApp() {
        val activity = launch()
        val exit = activity.back()
        assertFalse(exit.isRating())
        exit.findViewById<View>(R.id.txt_cancel).performClick()
        // Cancel closes the dialog and keeps the activity running.
        assertFalse(activity.isFinishing)
        activity.back().findViewById<View>(R.id.txt_exit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratingDialogComesEveryTwoDaysUntilDontShowAgain() {
        ratingLastShown(3)
        val activity = launch()
        val rating = activity.back()
        assertTrue(rating.isRating())
        rating.onBackPressed()
        // Straight after a rating dialog, the next Back gives the exit dialog; rating returns only
        // once the stored time is pushed three days back again.
        assertFalse(activity.back().isRating())

        ratingLastShown(3)
        val again = activity.back()
        assertTrue(again.isRating())
        // Ticking don't-show before exiting suppresses the rating on a fresh launch, even with an
        // old stored time.
        again.findViewById<View>(R.id.cb_dont_show).performClick()
        again.findViewById<View>(R.id.txt_exit).performClick()
        assertTrue(activity.isFinishing)

        ratingLastShown(3)
        assertFalse(launch().back().isRating())
    }

    @Test
    fun rateFromTheRatingDialogOpensTheStoreAndCloses() {
        ratingLastShown(3)
        val activity = launch()
        activity.back().findViewById<View>(R.id.txt_rate).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.solladex.notebook", store.dataString)
        assertTrue(activity.isFinishing)
        ratingLastShown(3)
        assertFalse(launch().back().isRating())

        // No app on the device opens the store's link
        prefs.edit().remove("KEY_DONT_SHOW_AGAIN").commit()
        val noStore = launch()
        // checkActivities(true) makes starting an activity with no handler throw, as on a device;
        // the app must still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        noStore.back().findViewById<View>(R.id.txt_rate).performClick()
        assertTrue(noStore.isFinishing)
    }

    @Test
    fun backFromAnEditorWithUnsavedChangesAsksFirst() {
        storeNote(5, 1, note)
        val activity = launch("ACTION_START_NORMAL_FRAGMENT", 5)
        // Toggling bold is an unsaved change.
        activity.screen()!!.requireView().findViewById<View>(R.id.img_bold).performClick()
        // === checks that this is the exact dialog the editor keeps in its dialogExit.
        assertTrue(activity.back() === NormalNoteFragment.dialogExit)
        assertTrue(activity.screen() is NormalNoteFragment)
        // A new note not yet saved, in the other two editors
        val checklist = launch("ACTION_START_NOTE_LIST_FRAGMENT_EMPTY", 8)
        assertTrue(checklist.back() === NoteListFragment.dialogExit)
        assertTrue(checklist.screen() is NoteListFragment)
        val timetable = launch("ACTION_START_TIMETABLE_FRAGMENT_EMPTY", 9)
        assertTrue(timetable.back() === TimetableFragment.dialogExit)
        assertTrue(timetable.screen() is TimetableFragment)
    }

    @Test
    fun backFromASavedEditorReturnsHome() {
        storeNote(5, 1, note)
        val activity = launch("ACTION_START_NORMAL_FRAGMENT", 5)
        activity.onBackPressed()
        idle()
        assertTrue(activity.screen() is NotesFragment)
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }
}
