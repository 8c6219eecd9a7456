/*
 * Exercises the user-note DAO against the database returned by UserDatabase.getDatabase under
 * Robolectric, and the upgrade of a hand-built version-one file. open() resets the database before
 * each test and takes a fresh DAO from it, and close() resets it again afterwards, so every test
 * starts from an empty table.
 */
package com.solladex.notebook.database

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.solladex.notebook.database.dao.UserDao
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.resetDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var dao: UserDao

    /**
     * Builds a row from an id and a type, with the id embedded in the default content, so id 2
     * yields {"content":"n2"}, the value the first test reads back; the remaining arguments are
     * the same for every row.
     */
    private fun note(id: Int, type: Int, content: String = "{\"content\":\"n$id\"}", pin: Int = 0) =
        UserNoteEntity(id, content, type, pin, 100, 200, 72, 108, "", "")

    @Before
    fun open() {
        resetDatabase()
        dao = UserDatabase.getDatabase(context).userDao()
    }

    @After
    fun close() = resetDatabase()

    @Test
    fun notesOfEachTypeAreStoredAndReadBack() {
        dao.insertNote(note(1, 1))
        dao.insertNote(note(2, 2))
        dao.insertNote(note(3, 3))
        dao.insertNote(note(4, 2))

        val read = dao.getNoteByID(2)!!
        assertEquals("{\"content\":\"n2\"}", read.contentJson)
        assertEquals(2, read.type)
        // Type 2 holds ids 2 and 4; sorting removes any dependence on the order in which the query
        // returns rows.
        assertEquals(listOf(2, 4), dao.getAllNoteByType(2).map { it.id }.sorted())
        assertEquals(listOf(3), dao.getAllNoteByType(3).map { it.id })
        assertEquals(4, dao.getAllNoteUser().size)
        // An id with no row gives null rather than an exception.
        assertNull(dao.getNoteByID(9))
    }

    @Test
    fun updateNoteAndUpdateIdAppWidgetMoveANoteToAWidgetId() {
        dao.insertNote(note(1, 1))
        // updateNote takes the current id first and the new id second, so row 1 is rewritten as
        // row 50 and no row 1 remains; password comes before name.
        dao.updateNote(1, 50, "{}", 1, 300, "pw", "name")
        assertNull(dao.getNoteByID(1))
        val moved = dao.getNoteByID(50)!!
        assertEquals(listOf("{}", "pw", "name"), listOf(moved.contentJson, moved.password, moved.name))
        assertEquals(listOf(1, 300), listOf(moved.pin, moved.timeSecondUpdate))

        dao.insertNote(note(2, 2))
        // updateIdAppWidget takes the new id first, then the current id, then the pin value, so
        // row 2 becomes row 60 with pin 1.
        dao.updateIdAppWidget(60, 2, 1)
        assertNull(dao.getNoteByID(2))
        assertEquals(1, dao.getNoteByID(60)!!.pin)
    }

    @Test
    fun updatesChangeWhatTheySayAndDeleteRemoves() {
        dao.insertNote(note(1, 3))
        dao.updatePinNoteById(1, 1)
        dao.updateContentNoteById(1, "{\"a\":1}")
        dao.updateSizeById(1, 300, 400)
        var n = dao.getNoteByID(1)!!
        assertEquals(listOf(1, 300, 400), listOf(n.pin, n.maxWidth, n.maxHeight))
        assertEquals("{\"a\":1}", n.contentJson)

        // updateNoteById rewrites content, pin, update time, name and password in one call, with
        // name before password, the reverse of updateNote's order.
        dao.updateNoteById(1, "{\"b\":2}", 0, 500, "label", "secret")
        n = dao.getNoteByID(1)!!
        assertEquals(listOf("{\"b\":2}", "label", "secret"), listOf(n.contentJson, n.name, n.password))
        assertEquals(listOf(0, 500), listOf(n.pin, n.timeSecondUpdate))

        dao.deleteNoteById(1)
        assertNull(dao.getNoteByID(1))
    }

    @Test
    fun versionOneDatabaseIsMigratedWithEmptyPasswordAndName() {
        // open() already obtained the database, so it is reset again before the file named
        // "userdata" is deleted and rebuilt by hand.
        resetDatabase()
        val file = context.getDatabasePath("userdata")
        file.parentFile!!.mkdirs()
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The version-one schema has no password or name columns; the upgrade has to add them.
            execSQL("CREATE TABLE user_note_entity (id INTEGER NOT NULL, content TEXT NOT NULL, type_note INTEGER NOT NULL, is_pin_widget INTEGER NOT NULL, time_second_create INTEGER NOT NULL, time_second_update INTEGER NOT NULL, max_width INTEGER NOT NULL, max_height INTEGER NOT NULL, PRIMARY KEY(id))")
            execSQL("INSERT INTO user_note_entity VALUES (7, '{}', 1, 0, 1, 2, 72, 108)")
            // Setting version writes SQLite's user_version, marking the file as schema version one
            // for the next open.
            version = 1
            close()
        }

        // Opening through getDatabase has to upgrade from version one; the row keeps its content
        // and gains empty password and name values.
        val migrated = UserDatabase.getDatabase(context).userDao().getNoteByID(7)!!
        assertEquals("", migrated.password)
        assertEquals("", migrated.name)
        assertEquals("{}", migrated.contentJson)
    }
}
