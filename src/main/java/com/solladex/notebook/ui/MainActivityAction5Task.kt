/*
 * Suspending extension that only delegates to the activity's putFile.
 */
package com.solladex.notebook.ui

internal suspend fun MainActivity.upNoteVipCoroutine(activity: MainActivity) {
    putFile()
}
