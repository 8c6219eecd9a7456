/*
 * Pairs a sync time in milliseconds with a list of note rows.
 */
package com.solladex.notebook.database.itemjson

import com.solladex.notebook.database.entity.UserNoteEntity

class UserNoteSync(
    val timeMillisSync: Long,
    val listUserNote: List<UserNoteEntity>
)
