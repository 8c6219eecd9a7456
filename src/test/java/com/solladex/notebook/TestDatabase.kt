package com.solladex.notebook

import com.solladex.notebook.database.UserDatabase

/** Drops the process-wide database so that each Robolectric test opens its own file. */
fun resetDatabase() {
    val field = UserDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as UserDatabase?)?.close()
    field.set(null, null)
}
