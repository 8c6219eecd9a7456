/*
 * Merges notes carried by a sync event into the local database, then refreshes the notes list and
 * its empty-state image. Database work runs on the IO dispatcher, and view updates switch to Main.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.ImageView
import com.solladex.notebook.R
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.UserNoteSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NotesFragment.syncEventNotes(eventSticky: UserNoteSync) {
    withContext(Dispatchers.IO) {
        val listUserNote = eventSticky.listUserNote
        // allNoteUser is read once before the loop and is not updated as notes are inserted.
        val allNoteUser = database.userDao().getAllNoteUser()
        // Insert only the synced notes that are not stored locally yet
        for (i in listUserNote.indices) {
            // A note is inserted only when checkNoteExists finds no stored note matching its
            // timeSecondCreate.
            if (!checkNoteExists(listUserNote[i].timeSecondCreate, allNoteUser)) {
                val userNote = listUserNote[i]
                database.userDao().insertNote(
                    UserNoteEntity(
                        userNote.timeSecondCreate,
                        userNote.contentJson,
                        userNote.type,
                        0,
                        userNote.timeSecondCreate,
                        userNote.timeSecondUpdate,
                        userNote.maxWidth,
                        userNote.maxHeight,
                        userNote.password,
                        userNote.name
                    )
                )
            }
        }
        refreshData()
        // Views and the adapter are touched only on the main thread, hence this switch.
        withContext(Dispatchers.Main) {
            // An empty list shows img_no_note; otherwise it is hidden.
            if (listNotes.size > 0) {
                rootView.findViewById<ImageView>(R.id.img_no_note).visibility =
                    View.GONE
            } else {
                rootView.findViewById<ImageView>(R.id.img_no_note).visibility =
                    View.VISIBLE
            }
            adapterMyNote.notifyDataSetChanged()
        }
    }
}
