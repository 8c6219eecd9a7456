/*
 * Suspending extension that only delegates to the activity's pullFile.
 */
package com.solladex.notebook.ui

internal suspend fun MainActivity.downNoteVipCoroutine(activity: MainActivity) {
    pullFile()
}
