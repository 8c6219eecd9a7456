/*
 * Launches MainActivity with an action, optional note id and widget type, and checks which
 * fragment comes up and which arguments it got. screenFor wraps the shared launch and screen
 * helpers and fails when no fragment is shown.
 */
package com.solladex.notebook.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import com.solladex.notebook.launch
import com.solladex.notebook.resetDatabase
import com.solladex.notebook.screen
import com.solladex.notebook.ui.fragments.NormalNoteFragment
import com.solladex.notebook.ui.fragments.NoteListFragment
import com.solladex.notebook.ui.fragments.NotesFragment
import com.solladex.notebook.ui.fragments.TimetableFragment
import com.solladex.notebook.ui.fragments.input.ParamWidgetFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start picks the first screen from the intent's action once the splash ends. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @After
    fun reset() = resetDatabase()

    private fun screenFor(action: String, id: Int? = null, type: Int? = null): Fragment = launch(action, id, type).screen()!!

    @Test
    fun eachEditorActionOpensItsEditorWithTheId() {
        // Each name fills ACTION_START_<name>_FRAGMENT, optionally followed by _EMPTY.
        val editors = mapOf(
            "NORMAL" to NormalNoteFragment::class.java,
            "NOTE_LIST" to NoteListFragment::class.java,
            "TIMETABLE" to TimetableFragment::class.java
        )
        for ((name, editor) in editors) {
            // The plain action must pass start 0 and the _EMPTY one start 1. For example,
            // NOTE_LIST with _EMPTY gives ACTION_START_NOTE_LIST_FRAGMENT_EMPTY and expects
            // NoteListFragment with id 7 and start 1.
            for ((suffix, start) in listOf("" to 0, "_EMPTY" to 1)) {
                val screen = screenFor("ACTION_START_${name}_FRAGMENT$suffix", 7)
                assertEquals(name + suffix, editor, screen.javaClass)
                assertEquals(7, screen.requireArguments().getInt("KEY_BUNDLE_ID"))
                assertEquals(start, screen.requireArguments().getInt("KEY_INTENT_ACTION_START_FRAGMENT"))
            }
        }
    }

    @Test
    fun emptyWidgetActionOpensTheWidgetSettings() {
        // The widget type 2 rides along with id 9, and start is 1 as for the _EMPTY editor
        // actions.
        val screen = screenFor("ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY", 9, 2)
        assertEquals(ParamWidgetFragment::class.java, screen.javaClass)
        assertEquals(9, screen.requireArguments().getInt("KEY_BUNDLE_ID"))
        assertEquals(2, screen.requireArguments().getInt("KEY_BUNDLE_TYPE_WIDGET"))
        assertEquals(1, screen.requireArguments().getInt("KEY_INTENT_ACTION_START_FRAGMENT"))
    }

    @Test
    fun anyOtherActionOpensTheHomeList() {
        // Actions that name no editor fall through to the home list, which gets no arguments
        // bundle at all.
        for (action in listOf(Intent.ACTION_MAIN, Intent.ACTION_VIEW)) {
            val screen = screenFor(action)
            assertEquals(NotesFragment::class.java, screen.javaClass)
            assertNull(screen.arguments)
        }
    }
}
