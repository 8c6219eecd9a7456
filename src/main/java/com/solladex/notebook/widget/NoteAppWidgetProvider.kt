/*
 * Keeps the app's home-screen note widgets in step with notes in the local database, where each
 * widget's note is looked up by the widget's own id. Update broadcasts pass through onReceive,
 * which records an optional single target id, and then onUpdate, which redraws that widget or
 * every listed one through updateWidgetUI. updateWidgetUI either renders the stored note or, when
 * there is none, turns a pending pin request held in Utils.cachePinWidget into a database row and
 * broadcasts again so the widget is drawn from that row. A resize stores the new size and then
 * refreshes every widget, and a removed widget's note is moved to a fresh id.
 */
package com.solladex.notebook.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.ui.MainActivity

import java.util.Calendar

import org.json.JSONObject

class NoteAppWidgetProvider : AppWidgetProvider() {
    // ID widget cần cập nhật riêng, -1 nếu cập nhật tất cả
    private var idTarget = -1

    /**
     * The id must be recorded before super.onReceive, because the base receiver is what calls
     * onUpdate for this action. A broadcast without EXTRA_APPWIDGET_ID leaves -1, which means
     * every listed widget is redrawn.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            idTarget = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // With ids [5, 7, 9], idTarget 7 redraws only widget 7. idTarget 4, or -1, redraws all
        // three.
        if (idTarget != -1) {
            if (appWidgetIds.contains(idTarget)) {
                updateWidgetUI(context, appWidgetManager, idTarget)
            } else {
                appWidgetIds.forEach { widgetId ->
                    Log.d("checkUIpdateWG","onUPdate $widgetId")
                    updateWidgetUI(context, appWidgetManager, widgetId)
                }
            }
        } else {
            appWidgetIds.forEach { widgetId ->
                Log.d("checkUIpdateWG","onUPdate $widgetId")
                updateWidgetUI(context, appWidgetManager, widgetId)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Bundle.getInt returns 0 for an absent key, so width and height are null only when
        // newOptions itself is null.
        val userDatabase = context?.let { UserDatabase.getDatabase(it) }
        val width = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val height = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        if (width != null && height != null && userDatabase != null) {
            // The stored maximum size in dp is what getRemoteViews later uses to size the
            // background bitmap.
            userDatabase.userDao().updateSizeById(
                appWidgetId,
                width,
                height
            )
        }
        if (context != null) {
            // This is a full update broadcast rather than a direct redraw. The resized widget is
            // drawn in a later onReceive, together with all the others.
            updateWidgets(context)
        }
        Log.d("sizeChange", newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH).toString())
    }

    /**
     * The note row is updated rather than deleted, so its content stays in the database after the
     * widget is gone.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Unlinks each deleted widget's note by giving it pin 0. The third value is the current
        // time in seconds plus the widget id, so notes unlinked in the same second still differ:
        // at 1,000,000 s, widget 42 gets 1,000,042 and widget 43 gets 1,000,043. An id that
        // another note already holds moves on to the next free one.
        appWidgetIds.forEach { id ->
            val userDatabase = UserDatabase.getDatabase(context)
            var newId = (Calendar.getInstance().timeInMillis / 1000).toInt() + id
            while (userDatabase.userDao().getNoteByID(newId) != null) newId++
            userDatabase.userDao()
                .updateIdAndPinNoteById(id, 0, newId)
        }
    }

    companion object {
        /**
         * Sends an update broadcast carrying every widget id of this provider and no single
         * target, so onUpdate redraws all of them.
         */
        fun updateWidgets(context: Context) {
            val intent = Intent(context, NoteAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

            val ids: IntArray? = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)

            // Gửi broadcast
            context.sendBroadcast(intent)
        }

        /**
         * Adds EXTRA_APPWIDGET_ID to the same broadcast. onReceive stores it in idTarget, so
         * onUpdate redraws only widgetId, as long as the system still lists it among this
         * provider's ids.
         */
        fun updateWidgets(context: Context, widgetId: Int) {
            val intent = Intent(context, NoteAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

            val ids: IntArray? = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, NoteAppWidgetProvider::class.java))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // Gửi broadcast
            context.sendBroadcast(intent)
        }

        /**
         * Draws one widget. A note found under widgetId wins, then a cached pin request, and
         * otherwise the empty placeholder is shown.
         */
        fun updateWidgetUI(
            context: Context, appWidgetManager: AppWidgetManager, widgetId: Int
        ) {
            val userDatabase = UserDatabase.getDatabase(context)
            val note = userDatabase.userDao().getNoteByID(widgetId)
            if (note != null) {
                // Only NORMAL_WIDGET_TYPE notes are rendered. A note of any other type leaves the
                // widget's current views untouched.
                when (note.type) {
                    Common.NORMAL_WIDGET_TYPE -> {
                        val remoteViews = getRemoteViews(context, note)
                        appWidgetManager.updateAppWidget(widgetId, remoteViews)
                    }
                }
            } else {
                // No note belongs to this widget yet, so a pin request waiting in the shared
                // cache, if there is one, is applied to it.
                if (Utils.cachePinWidget != null) {
                    when (Utils.cachePinWidget!!.widgetType) {
                        Common.NORMAL_WIDGET_TYPE -> {
                            val cachePinWidget = Utils.cachePinWidget
                            if (cachePinWidget != null) {
                                val currentTimestamp =
                                    (Calendar.getInstance().timeInMillis / 1000).toInt()
                                // Statuses 3 and 2 change the existing row cachePinWidget.id
                                // through DAO updates that also receive widgetId. Any other status
                                // inserts a new note whose id is widgetId, with the current time
                                // as both its creation and update time.
                                when (cachePinWidget.statusNote) {
                                    3 -> {
                                        userDatabase.userDao().updateIdAppWidget(widgetId,cachePinWidget.id,1)
                                    }
                                    2 -> {
                                        userDatabase.userDao().updateNote(
                                            cachePinWidget.id,
                                            widgetId,
                                            cachePinWidget.widgetContent,
                                            1,
                                            currentTimestamp,
                                            cachePinWidget.password,
                                            cachePinWidget.name
                                        )
                                    }
                                    else -> {
                                        // The timestamp is also written back into the cached
                                        // object before that object is dropped at the end of this
                                        // branch.
                                        cachePinWidget.timeCreate = currentTimestamp
                                        val newNote = UserNoteEntity(
                                            widgetId,
                                            cachePinWidget.widgetContent,
                                            cachePinWidget.widgetType,
                                            1,
                                            cachePinWidget.timeCreate,
                                            currentTimestamp,
                                            cachePinWidget.width,
                                            cachePinWidget.height,
                                            cachePinWidget.password,
                                            cachePinWidget.name
                                        )
                                        userDatabase.userDao().insertNote(newNote)
                                    }
                                }
                                // Passes the widget id and the timestamp just written to the
                                // fragment currently on screen.
                                Common.CURRENT_FRAGMENT!!.eventPin(true, true, widgetId, currentTimestamp)

                                // Starts a second pass for this widget alone. That pass calls
                                // updateWidgetUI again, which reads the widget's note from the
                                // database instead of drawing from the cache.
                                updateWidgets(context, widgetId)
                            }
                            // Clearing the cache means one pin request is applied at most once,
                            // even when several widgets update in the same round. Later widgets
                            // without a note then fall through to the placeholder.
                            Utils.cachePinWidget = null
                        }
                        else -> {
                            // A cached request of another type is not consumed here, so it stays
                            // cached while this widget shows the placeholder.
                            val remoteViews = getRemoteViewsEmpty(context, widgetId)
                            appWidgetManager.updateAppWidget(widgetId, remoteViews)
                        }
                    }
                } else {
                    val remoteViews = getRemoteViewsEmpty(context, widgetId)
                    appWidgetManager.updateAppWidget(widgetId, remoteViews)
                }
            }
        }

        /**
         * Turns a note's JSON content into the widget layout. It picks one pre-styled TextView,
         * draws the background bitmap, applies text colour and size, and wires a tap that opens
         * the note.
         */
        private fun getRemoteViews(
            context: Context,
            noteEntity: UserNoteEntity,
        ): RemoteViews {
            // Tạo RemoteViews cho widget
            val listIdText = arrayOf(
                R.id.txt_value_note_normal_regular_left,
                R.id.txt_value_note_normal_bold_left,
                R.id.txt_value_note_normal_italic_left,
                R.id.txt_value_note_normal_bold_italic_left,
                R.id.txt_value_note_normal_regular_center,
                R.id.txt_value_note_normal_bold_center,
                R.id.txt_value_note_normal_italic_center,
                R.id.txt_value_note_normal_bold_italic_center,
                R.id.txt_value_note_normal_regular_right,
                R.id.txt_value_note_normal_bold_right,
                R.id.txt_value_note_normal_italic_right,
                R.id.txt_value_note_normal_bold_italic_right
            )
            val remoteViews = RemoteViews(context.packageName, R.layout.normal_note_app_widget)
            val width = noteEntity.maxWidth
            val height = noteEntity.maxHeight

            // The getString and getInt keys are required and throw JSONException when absent. The
            // opt keys fall back to the defaults given.
            val jsonObject = JSONObject(noteEntity.contentJson)
            val backgroundColor = jsonObject.getString("backgroundColor")
            val colorText = jsonObject.getString("textColor")
            val sizeText = jsonObject.getInt("sizeText")
            val content = jsonObject.getString("content")
            val typeBg = jsonObject.optInt("typeBackground",Common.TYPE_BACKGROUND_COLOR)
            val linkBg = jsonObject.optString("linkBackground","basic/cute/cute_free_6.webp")
            val frameColor = jsonObject.optString("contrastColor","#00000000")
            val bold = jsonObject.getInt("bold")
            val italic = jsonObject.getInt("italic")
            val aligns = jsonObject.optInt("align",Common.ALIGN_LEFT)
            var currentIDUpdate = listIdText[0]

            // Chọn TextView theo kiểu chữ và căn lề
            when {
                bold == Common.BOLD && italic == Common.ITALIC -> {
                    when (aligns) {
                        Common.ALIGN_LEFT -> {
                            currentIDUpdate = listIdText[3]
                        }

                        Common.ALIGN_CENTER -> {
                            currentIDUpdate = listIdText[7]
                        }
                        else -> {
                            currentIDUpdate = listIdText[11]
                        }
                    }

                }

                bold == Common.BOLD -> {
                    when (aligns) {
                        Common.ALIGN_LEFT -> {
                            currentIDUpdate = listIdText[1]
                        }

                        Common.ALIGN_CENTER -> {
                            currentIDUpdate = listIdText[5]
                        }
                        else -> {
                            currentIDUpdate = listIdText[9]
                        }
                    }
                }

                italic == Common.ITALIC -> {
                    when (aligns) {
                        Common.ALIGN_LEFT -> {
                            currentIDUpdate = listIdText[2]
                        }

                        Common.ALIGN_CENTER -> {
                            currentIDUpdate = listIdText[6]
                        }
                        else -> {
                            currentIDUpdate = listIdText[10]
                        }
                    }
                }

                else -> {
                    when (aligns) {
                        Common.ALIGN_LEFT -> {
                            currentIDUpdate = listIdText[0]
                        }

                        Common.ALIGN_CENTER -> {
                            currentIDUpdate = listIdText[4]
                        }
                        else -> {
                            currentIDUpdate = listIdText[8]
                        }
                    }
                }
            }
            // Exactly one TextView stays visible, so the text style comes from which view is shown
            // rather than from changing a single view.
            for (i in listIdText.indices) {
                val idText = listIdText[i]
                if (idText == currentIDUpdate) {
                    remoteViews.setViewVisibility(idText, View.VISIBLE)
                } else {
                    remoteViews.setViewVisibility(idText, View.GONE)
                }
            }
            // The view's background colour is cleared, so only the bitmap set below shows through.
            remoteViews.setInt(R.id.img_bg_normal_widget, "setBackgroundColor", Color.TRANSPARENT)
            // Colour backgrounds are drawn from the colour string. Any other type loads the image
            // at linkBg under background_notelist. Both are sized from the stored dp dimensions
            // converted to pixels and use frameColor as the contrast colour.
            if (typeBg == Common.TYPE_BACKGROUND_COLOR) {
                val bitmap = Common.colorRectangleToBitmapBackgroundContrast(context, backgroundColor, Common.dpToPx(width.toFloat(), context), Common.dpToPx(height.toFloat(), context), frameColor)
                remoteViews.setImageViewBitmap(R.id.img_bg_normal_widget, bitmap)
            } else {
                val bitmap = Common.assetPictureRectangleToBitmapBackgroundContrast(context,"background_notelist/$linkBg", Common.dpToPx(width.toFloat(), context), Common.dpToPx(height.toFloat(), context), frameColor)
                remoteViews.setImageViewBitmap(R.id.img_bg_normal_widget, bitmap)
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            remoteViews.setTextColor(currentIDUpdate, Color.parseColor(colorText))
            // The text size is stored as a plain number and applied in scaled pixels.
            remoteViews.setTextViewTextSize(
                currentIDUpdate,
                TypedValue.COMPLEX_UNIT_SP,
                sizeText.toFloat()
            )

            remoteViews.setTextViewText(currentIDUpdate, content)

            // Tạo PendingIntent cho click sự kiện

            val clickIntent = Intent(context, MainActivity::class.java)
            clickIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            clickIntent.action = "ACTION_START_NORMAL_FRAGMENT"
            clickIntent.putExtra("KEY_BUNDLE_ID", noteEntity.id)
            // Using the note id as the request code gives each widget its own PendingIntent.
            // Otherwise FLAG_UPDATE_CURRENT would overwrite one widget's KEY_BUNDLE_ID with
            // another's. The mutability flag has to be stated on newer Android versions.
            val clickPendingIntent = PendingIntent.getActivity(
                context, noteEntity.id, clickIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.layout_widget_note_normal,
                clickPendingIntent
            )
            return remoteViews
        }

        /**
         * Placeholder shown when no note belongs to this widget. All text is hidden, and a fixed
         * 72 x 108 dp coloured bitmap is drawn.
         */
        private fun getRemoteViewsEmpty(context: Context, widgetId: Int): RemoteViews {
            val listIdText = arrayOf(
                R.id.txt_value_note_normal_regular_left,
                R.id.txt_value_note_normal_bold_left,
                R.id.txt_value_note_normal_italic_left,
                R.id.txt_value_note_normal_bold_italic_left,
                R.id.txt_value_note_normal_regular_center,
                R.id.txt_value_note_normal_bold_center,
                R.id.txt_value_note_normal_italic_center,
                R.id.txt_value_note_normal_bold_italic_center,
                R.id.txt_value_note_normal_regular_right,
                R.id.txt_value_note_normal_bold_right,
                R.id.txt_value_note_normal_italic_right,
                R.id.txt_value_note_normal_bold_italic_right
            )
            // Tạo RemoteViews cho widget
            val remoteViews = RemoteViews(context.packageName, R.layout.normal_note_app_widget)
            for (i in listIdText.indices) {
                val idText = listIdText[i]
                remoteViews.setViewVisibility(idText, View.GONE)
            }
            val bitmap = Common.colorRectangleToBitmapBackgroundContrast(context, "#FF039BE5",Common.dpToPx(72f, context),Common.dpToPx(108f, context),"#00000000")
            remoteViews.setImageViewBitmap(R.id.img_bg_normal_widget, bitmap)

            // Tạo PendingIntent cho click sự kiện

            val clickIntent = Intent(context, MainActivity::class.java)
            clickIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The placeholder uses its own action and carries the widget id and widget type, so
            // MainActivity can tell an empty widget apart from an existing note.
            clickIntent.action = "ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY"
            clickIntent.putExtra("KEY_BUNDLE_ID", widgetId)
            clickIntent.putExtra("KEY_BUNDLE_TYPE_WIDGET", Common.NORMAL_WIDGET_TYPE)
            // Tạo PendingIntent
            val clickPendingIntent = PendingIntent.getActivity(
                context, widgetId, clickIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(
                R.id.layout_widget_note_normal,
                clickPendingIntent
            )
            return remoteViews
        }
    }
}
