/*
 * Defines the Room row for one note and maps each property to a column of user_note_entity.
 * Because id is the primary key, inserting a second row with an existing id fails under the
 * default insert conflict strategy.
 */
package com.solladex.notebook.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_note_entity")
class UserNoteEntity (
    @PrimaryKey @ColumnInfo(name = "id") val id: Int,
    @ColumnInfo(name = "content") val contentJson: String,
    @ColumnInfo(name = "type_note") val type: Int,
    @ColumnInfo(name = "is_pin_widget") val pin: Int,
    @ColumnInfo(name = "time_second_create") val timeSecondCreate: Int,
    @ColumnInfo(name = "time_second_update") val timeSecondUpdate: Int,
    @ColumnInfo(name = "max_width") val maxWidth: Int,
    @ColumnInfo(name = "max_height") val maxHeight: Int,
    @ColumnInfo(name = "password") val password: String,
    @ColumnInfo(name = "name") val name: String
)
