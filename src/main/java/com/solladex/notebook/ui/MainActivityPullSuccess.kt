/*
 * Shows the download-success state in the sync dialog and posts the pulled notes with their
 * timestamp as a sticky EventBus event. It then returns a started two-second timer that closes the
 * dialog.
 */
package com.solladex.notebook.ui

import android.os.CountDownTimer
import android.util.Log
import android.view.View

import com.solladex.notebook.R
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.UserNoteSync
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

internal fun MainActivity.applyPulledNotes(
    activity: MainActivity,
    timeUp: Long,
    listNote: ArrayList<UserNoteEntity>
): CountDownTimer {
    imgDone.setVisibility(View.VISIBLE)
    imgError.setVisibility(View.INVISIBLE)
    progressSync.setVisibility(View.INVISIBLE)
    tvStateSync.setText(getString(R.string.downloadSuccess))
    // Sticky posting keeps the event, so subscribers that register later still receive the latest
    // notes.
    EventBus.getDefault().postSticky(UserNoteSync(timeUp, listNote))

    val downTimer = MainActivityPullSuccessTimer(this)
    Log.d(TAG, Gson().toJson(UserNoteSync(timeUp, listNote)))
    return downTimer.start()
}
