/*
 * Broadcast receiver whose onReceive only logs. Its companion builds the PendingIntent that
 * targets this receiver and packs the note's fields into a Bundle of extras.
 */
package com.solladex.notebook.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.solladex.notebook.common.Common
import com.solladex.notebook.database.UserDatabase

class WidgetPinnedReceiver : BroadcastReceiver() {
    lateinit var database: UserDatabase
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("WidgetPinnedReceiver", "onReceive")
    }

    companion object {
        fun getPendingIntent(
            context: Context, id: Int, widgetContent: String, widgetType: Int,
            statusNote: Int, timeCreate: Int, width: Int, height: Int, password: String,
            name: String
        ): PendingIntent {
            val intent = Intent(context, WidgetPinnedReceiver::class.java)
            val bundle = Bundle()
            bundle.putInt("KEY_BUNDLE_ID_NOTE", id)
            bundle.putString("KEY_BUNDLE_CONTENT", widgetContent)
            bundle.putInt("KEY_BUNDLE_TYPE", widgetType)
            // Keys do not follow the parameter names: statusNote is stored under KEY_BUNDLE_SAVE,
            // and name is stored under KEY_BUNDLE_REMINISCENT_NAME.
            bundle.putInt("KEY_BUNDLE_SAVE", statusNote)
            bundle.putInt("KEY_BUNDLE_WIDTH", width)
            bundle.putInt("KEY_BUNDLE_HEIGHT", height)
            bundle.putInt("KEY_BUNDLE_TIME", timeCreate)
            bundle.putString("KEY_BUNDLE_PASSWORD", password)
            bundle.putString("KEY_BUNDLE_REMINISCENT_NAME", name)
            intent.putExtras(bundle)
            // Intent matching ignores extras, so every call with the fixed Common.BROADCAST_ID
            // request code yields the same PendingIntent. FLAG_UPDATE_CURRENT replaces its extras
            // with those from the latest call. FLAG_MUTABLE lets the sender fill in more data when
            // it fires.
            return PendingIntent.getBroadcast(
                context,
                Common.BROADCAST_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
    }
}
