/*
 * Creates a single cached Room database named userdata that holds the user note table, and hands
 * out its DAO. The first getDatabase call builds the instance with the 1-to-2 migration
 * registered. Every later call returns that same cached object, so the context passed then is
 * ignored.
 */
package com.solladex.notebook.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.solladex.notebook.database.dao.UserDao
import com.solladex.notebook.database.entity.UserNoteEntity

@Database(entities = [UserNoteEntity::class], version = 2, exportSchema = false)
abstract class UserDatabase : RoomDatabase() {
    companion object {
        private var instance: UserDatabase? = null
        fun getDatabase(context: Context): UserDatabase {
            // Schema version 2 added the password and name columns
            val migration1To2 = object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // The NOT NULL columns need a DEFAULT so that rows already in the table get a
                    // value when the column is added.
                    database.execSQL("ALTER TABLE user_note_entity ADD COLUMN password TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE user_note_entity ADD COLUMN name TEXT NOT NULL DEFAULT ''")
                }
            }
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext, UserDatabase::class.java, "userdata"
                )
                    .addMigrations(migration1To2).allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }
    }

    abstract fun userDao(): UserDao
}
