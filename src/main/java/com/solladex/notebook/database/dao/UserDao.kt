/*
 * Declares the Room queries run against the user note table: insert, lookup by id or type, full
 * listing, delete by entity or id, and updates of single columns keyed by id. Each method is
 * non-suspending and returns plain values, so the caller blocks until the query finishes.
 */
package com.solladex.notebook.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.solladex.notebook.database.entity.UserNoteEntity

@Dao
interface UserDao {
    @Insert
    fun insertNote(userNoteEntity: UserNoteEntity)

    @Query(
        "UPDATE user_note_entity SET id=:idAppwidgetNew, content_json=:contentJsonUpdate, pin=:pin, time_second_update=:timeSecondUpdate, password=:password, name=:name WHERE id =:idOld"
    )
    /**
     * Rewrites every editable field and can also change the primary key. The row matching idOld
     * takes idAppwidgetNew as its id, so passing the same value for both keeps the id.
     */
    fun updateNote(idOld: Int, idAppwidgetNew: Int, contentJsonUpdate: String?, pin: Int, timeSecondUpdate: Int, password: String?, name: String?)

    /**
     * Rows with higher pin values come first, and within each pin value the most recently updated
     * row comes first.
     */
    @Query("SELECT * FROM user_note_entity WHERE type=:type ORDER BY pin DESC, time_second_update DESC")
    fun getAllNoteByType(type: Int): List<UserNoteEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM user_note_entity WHERE id=:id LIMIT 1")
    fun getNoteByID(id: Int): UserNoteEntity?

    @Delete
    fun deleteNote(userNoteEntity: UserNoteEntity?)

    @Query("SELECT * FROM user_note_entity")
    fun getAllNoteUser(): List<UserNoteEntity>

    /**
     * Changes the id only when the row's pin also equals isPined, so a mismatch leaves the table
     * unchanged.
     */
    @Query("UPDATE user_note_entity SET id=:idNew WHERE id=:idOld AND pin=:isPined")
    fun updateIdAppWidget(idNew: Int, idOld: Int, isPined: Int)

    @Query("UPDATE user_note_entity SET pin=:pin WHERE id=:id")
    fun updatePinNoteById(id: Int, pin: Int)

    @Query("UPDATE user_note_entity SET max_width=:maxWidth, max_height=:maxHeight WHERE id=:id")
    fun updateSizeById(id: Int, maxWidth: Int, maxHeight: Int)

    @Query("UPDATE user_note_entity SET content_json=:content WHERE id=:id")
    fun updateContentNoteById(id: Int, content: String)

    @Query("UPDATE user_note_entity SET pin=:pin, time_second_update=:timeSecondUpdate WHERE id=:id")
    fun updateIdAndPinNoteById(id: Int, pin: Int, timeSecondUpdate: Int)

    @Query("UPDATE user_note_entity SET id=:id, content_json=:contentJsonUpdate, pin=:pin, time_second_update=:timeSecondUpdate, name=:name, password=:password WHERE id=:id")
    fun updateNoteById(id: Int, contentJsonUpdate: String, pin: Int, timeSecondUpdate: Int, name: String, password: String)

    @Query("UPDATE user_note_entity SET time_second_create=:time WHERE id=:id")
    fun updateTimeCreateById(id: Int, time: Int)

    @Query("DELETE FROM user_note_entity WHERE id=:id")
    fun deleteNoteById(id: Int)
}
