/*
 * Draws timetable notes onto home screen widgets, using each widget id as the id of the note
 * stored in UserDatabase. Every redraw goes through updateWidgetUI. It loads the note by widget id
 * and builds RemoteViews from the note's JSON content: either a saved picture for large tables, or
 * a layout chosen by column count whose grid cells come from WidgetService. When no note exists it
 * shows a placeholder, unless Utils.cachePinWidget holds a pending timetable, which is then saved
 * under the widget id and drawn by a second update broadcast. The updateWidgets helpers send
 * ACTION_APPWIDGET_UPDATE to this provider, and onReceive stores the targeted id before the base
 * class calls onUpdate.
 */
package com.solladex.notebook.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews

import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.service.WidgetService
import com.solladex.notebook.ui.MainActivity

import java.util.Calendar

import org.json.JSONObject

class TimetableAppWidgetProvider : AppWidgetProvider() {
    /**
     * Widget id named by the update broadcast now being handled, or -1 when it named none; set in
     * onReceive and read in onUpdate while handling the same broadcast.
     */
    private var idTarget: Int = -1
    var requestPin = false
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // This must run before super.onReceive, which is what calls onUpdate, so onUpdate sees
            // the id sent by updateWidgets(context, widgetId); getIntExtra returns -1 when the
            // extra is absent, as with updateWidgets(context).
            if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
                idTarget = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            }
        }
        super.onReceive(context, intent)
    }

    /**
     * Runs when the widget is resized. The new maximum size in dp is saved on the note with this
     * widget's id, and a targeted update then redraws that widget; getRemoteViews reads maxWidth
     * and maxHeight from the note, so the save has to come before the redraw.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.d("checkUIpdateWG", " 3 " + appWidgetId)
        val userDatabase = if (context != null) {
            UserDatabase.getDatabase(context)
        } else null
        // Bundle.getInt yields 0 for a missing key, so width and height are null only when
        // newOptions is null; in that case nothing is saved but the widget is still redrawn.
        val width: Int? = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val height: Int? = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        if (width != null && height != null && userDatabase != null) {
            userDatabase.userDao().updateSizeById(appWidgetId, width, height)
            Log.d("sizechane", (newOptions!!.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)).toString())
        }
        if (context != null) {
            updateWidgets(context, appWidgetId)
        }
    }

    /**
     * Redraws only idTarget when the broadcast named a widget that appears in appWidgetIds;
     * otherwise, whether idTarget is -1 or names a widget not in the list, every id is redrawn.
     * For example, ids [5, 9] with idTarget 9 redraw widget 9 alone.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("WidgetPinnedReceiver", "onUPdate " + idTarget + " -- " + appWidgetIds)
        if (idTarget != -1) {
            if (appWidgetIds.contains(idTarget)) {
                updateWidgetUI(context, appWidgetManager, idTarget)
            } else {
                for (appWidgetId in appWidgetIds) {
                    Log.d("checkUIpdateWG", "onUPdate " + appWidgetId)
                    updateWidgetUI(context, appWidgetManager, appWidgetId)
                }
            }
        } else {
            for (appWidgetId in appWidgetIds) {
                Log.d("checkUIpdateWG", "onUPdate " + appWidgetId)
                updateWidgetUI(context, appWidgetManager, appWidgetId)
            }
        }
    }

    /**
     * For each removed widget, the note stored under that widget id gets a new id and a pin value
     * of 0, so the note itself stays in the database.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        for (widgetId in appWidgetIds) {
            // Unpin the note and move it off the removed widget's id
            val noteDao = UserDatabase.getDatabase(context).userDao()
            val timeNow = Calendar.getInstance().timeInMillis / 1000
            // The note is moved to an id that no live widget is likely to hold: widgetId plus the
            // current epoch seconds. For example, widget 42 at 1,000,000 s gives 1,000,042. A
            // later widget that reuses id 42 then finds no note and shows the placeholder. An id
            // that another note already holds moves on to the next free one.
            var id = widgetId + timeNow.toInt()
            while (noteDao.getNoteByID(id) != null) id++
            noteDao.updateIdAndPinNoteById(widgetId, 0, id)
        }
    }

    companion object {
        /**
         * Broadcasts an update carrying every timetable widget id and no EXTRA_APPWIDGET_ID, so
         * onReceive leaves idTarget at -1 and onUpdate redraws all of them.
         */
        fun updateWidgets(context: Context) {
            val intent = Intent(context, TimetableAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

            // IDs of all timetable widgets
            val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, TimetableAppWidgetProvider::class.java)
            )
            // AppWidgetProvider.onReceive only calls onUpdate when EXTRA_APPWIDGET_IDS is present
            // and non-empty, so with no timetable widget placed, nothing is redrawn.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)

            context.sendBroadcast(intent)
        }

        /**
         * Requests a redraw of one widget. The full id list is still attached because the base
         * class needs EXTRA_APPWIDGET_IDS to call onUpdate; onUpdate then narrows the work to
         * widgetId when it is in the list, and redraws all widgets when it is not.
         */
        fun updateWidgets(context: Context, widgetId: Int) {
            val intent = Intent(context, TimetableAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            val widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, TimetableAppWidgetProvider::class.java)
            )
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)

            context.sendBroadcast(intent)
        }

        /**
         * Builds the widget for a stored timetable note. The note's contentJson is parsed into
         * columns of cells. Required keys are read with getInt, getString and getJSONArray, which
         * throw JSONException when a key is missing, while contrastColor and notePictureName fall
         * back to a transparent color and an empty name.
         */
        private fun getRemoteViews(
            context: Context, noteEntity: UserNoteEntity
        ): RemoteViews {
            // Indexed by countColumn minus one, so a countColumn of 3 selects wigget_tb_3.
            val listResGridView = arrayOf(
                R.layout.wigget_tb_1,
                R.layout.wigget_tb_2,
                R.layout.wigget_tb_3,
                R.layout.wigget_tb_4,
                R.layout.wigget_tb_5,
                R.layout.wigget_tb_6,
                R.layout.wigget_tb_7,
                R.layout.wigget_tb_8,
                R.layout.wigget_tb_9,
                R.layout.wigget_tb_10
            )

            val jsonObjectContent = noteEntity.contentJson
            val width = noteEntity.maxWidth
            val height = noteEntity.maxHeight
            Utils.LogD("jsonObjectContent " + jsonObjectContent)
            val jsonObject = JSONObject(jsonObjectContent)
            val textSize = jsonObject.getInt("textSize")
            val typeBackground = jsonObject.getInt("typeBackground")
            val background = jsonObject.getString("background")
            val countColumn = jsonObject.getInt("countColumn")
            val contrastColor = jsonObject.optString("contrastColor", "#00000000")
            val itemHeader = jsonObject.getJSONObject("itemHeader")
            val header = itemHeader.getString("value")
            val headerBold = itemHeader.getInt("bold")
            val headerItalic = itemHeader.getInt("italic")
            val headerTextColor = itemHeader.getString("textColor")
            val namePicture = jsonObject.optString("notePictureName", "")
            // The picture is loaded whenever a name is stored, though it is only shown for large
            // tables; a null bitmap sends even a large table down the grid path.
            var bitmapLocal: Bitmap? = null
            if (namePicture.isNotEmpty()) {
                bitmapLocal = Common.getBitmapFromFile(context, namePicture)
            }
            val listTimetableColumn = arrayListOf<TimetableColumn>()
            val listColumn = jsonObject.getJSONArray("columnList")
            val lengthColumn = listColumn.length()
            // Each column object carries its own listTimetableItem array; columns keep their JSON
            // order, and cells keep their order within each column.
            for (i in 0 until lengthColumn) {
                var timetableColumn: TimetableColumn
                val objectColumn = listColumn.getJSONObject(i)
                val listTimetableItemJson = objectColumn.getJSONArray("listTimetableItem")
                val listTimetableItem = arrayListOf<TimetableItem>()
                val sizeTimetableItem = listTimetableItemJson.length()
                for (j in 0 until sizeTimetableItem) {
                    val timetableItemJson = listTimetableItemJson.getJSONObject(j)
                    val value = timetableItemJson.getString("value")
                    val textColor = timetableItemJson.getString("textColor")
                    val backgroundColor = timetableItemJson.getString("backgroundColor")
                    val bold = timetableItemJson.getInt("bold")
                    val italic = timetableItemJson.getInt("italic")
                    val isDefaultTextColor = timetableItemJson.getInt("isDefaultTextColor")
                    val isDefaultBackgroundColor =
                        timetableItemJson.getInt("isDefaultBackgroundColor")
                    val timetableItem = TimetableItem(
                        value, textColor, backgroundColor,
                        bold, italic, isDefaultTextColor, isDefaultBackgroundColor
                    )
                    listTimetableItem.add(timetableItem)
                }
                timetableColumn = TimetableColumn(listTimetableItem)
                listTimetableColumn.add(timetableColumn)
            }
            // Tapping the widget opens MainActivity with the note id; FLAG_ACTIVITY_CLEAR_TOP
            // closes activities above an already running MainActivity instead of stacking a new
            // one.
            val intent = Intent(context, MainActivity::class.java)
            intent.action = "ACTION_START_TIMETABLE_FRAGMENT"
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("KEY_BUNDLE_ID", noteEntity.id)

            // The cell count comes from the first column alone, so at least one column must exist
            // or the index throws. For example, 8 cells in the first column with countColumn 5
            // give 40, which is compared against Common.MAX_SIZE_TABLE to choose between the saved
            // picture and the live grid.
            val cellCountTimetable = listTimetableColumn[0].listTimetableItem.size
            val isDisplayPicture = cellCountTimetable * countColumn > Common.MAX_SIZE_TABLE
            val remoteViews = if (isDisplayPicture && bitmapLocal != null) {
                val remoteViews =
                    RemoteViews(context.packageName, R.layout.layout_widget_table_picture)
                remoteViews.setImageViewBitmap(R.id.img_widget, bitmapLocal)

                // The note id is the request code, so each widget gets its own PendingIntent.
                // PendingIntent matching ignores extras, so with one shared code
                // FLAG_UPDATE_CURRENT would overwrite the KEY_BUNDLE_ID in another widget's
                // intent.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    noteEntity.id,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                remoteViews.setOnClickPendingIntent(R.id.img_widget, pendingIntent)
                remoteViews
            } else {
                // Construct the RemoteViews object
                val remoteViews = if (countColumn in 1..10) {
                    // A countColumn outside 1..10, such as 0 or 12, falls back to the first layout
                    // instead of indexing past the array.
                    RemoteViews(context.packageName, listResGridView[countColumn - 1])
                } else {
                    RemoteViews(context.packageName, R.layout.wigget_tb_1)
                }

                // All four title views get one size, 1.5 times the stored textSize in sp, so a
                // textSize of 12 gives 18sp. Each view stands for one bold and italic combination,
                // and only one is shown below.
                remoteViews.setTextViewTextSize(
                    R.id.txt_title_timetable_bold_italic,
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize * 1.5F
                )
                remoteViews.setTextViewTextSize(
                    R.id.txt_title_timetable_bold,
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize * 1.5F
                )
                remoteViews.setTextViewTextSize(
                    R.id.txt_title_timetable_regular,
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize * 1.5F
                )
                remoteViews.setTextViewTextSize(
                    R.id.txt_title_timetable_italic,
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize * 1.5F
                )
                /*Remove text*/
                remoteViews.setTextViewText(
                    R.id.txt_title_timetable_bold_italic,
                    ""
                )
                remoteViews.setTextViewText(
                    R.id.txt_title_timetable_bold,
                    ""
                )
                remoteViews.setTextViewText(
                    R.id.txt_title_timetable_regular,
                    ""
                )
                remoteViews.setTextViewText(
                    R.id.txt_title_timetable_italic,
                    ""
                )
                /*Draw bitmap*/
                if (typeBackground == Common.TYPE_BACKGROUND_COLOR) {
                    // A color background is drawn at the widget's full stored size, converted from
                    // dp to pixels, together with the contrast color.
                    remoteViews.setImageViewBitmap(
                        R.id.img_background_timetable, Common.colorToBitmapRadiusBackgroundContrast(
                            context,
                            background,
                            Common.dpToPx(width.toFloat(), context), Common.dpToPx(height.toFloat(), context), contrastColor
                        )
                    )
                } else {
                    // Asset pictures are drawn at half the widget size before conversion, so a
                    // 300×200 dp widget gets a 150×100 dp bitmap; background holds a path under
                    // the background_timetable asset folder.
                    remoteViews.setImageViewBitmap(
                        R.id.img_background_timetable,
                        Common.assetPictureToBitmapBackgroundContrast(
                            context,
                            "background_timetable/" + background,
                            Common.dpToPx(width / 2F, context), Common.dpToPx(height / 2F, context),
                            contrastColor
                        )
                    )
                }
                // Picks the one title view whose style matches headerBold and headerItalic, and
                // fills it with the header text and color. The other three are set INVISIBLE, so
                // they keep their space in the layout. Color.parseColor throws
                // IllegalArgumentException for a malformed textColor.
                if (headerBold == Common.BOLD) {
                    if (headerItalic == Common.ITALIC) {
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_bold_italic,
                            View.VISIBLE
                        )
                        remoteViews.setTextViewText(
                            R.id.txt_title_timetable_bold_italic,
                            header
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_bold,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_regular,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_italic,
                            View.INVISIBLE
                        )
                        remoteViews.setTextColor(
                            R.id.txt_title_timetable_bold_italic,
                            Color.parseColor(headerTextColor)
                        )
                    } else {
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_bold_italic,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(R.id.txt_title_timetable_bold, View.VISIBLE)
                        remoteViews.setTextViewText(
                            R.id.txt_title_timetable_bold,
                            header
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_regular,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_italic,
                            View.INVISIBLE
                        )
                        remoteViews.setTextColor(
                            R.id.txt_title_timetable_bold,
                            Color.parseColor(headerTextColor)
                        )
                    }
                } else {
                    if (headerItalic == Common.ITALIC) {
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_bold_italic,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(R.id.txt_title_timetable_bold, View.INVISIBLE)
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_regular,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_italic,
                            View.VISIBLE
                        )
                        remoteViews.setTextViewText(
                            R.id.txt_title_timetable_italic,
                            header
                        )
                        remoteViews.setTextColor(
                            R.id.txt_title_timetable_italic,
                            Color.parseColor(headerTextColor)
                        )
                    } else {
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_bold_italic,
                            View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(R.id.txt_title_timetable_bold, View.INVISIBLE)
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_regular,
                            View.VISIBLE
                        )
                        remoteViews.setTextViewText(
                            R.id.txt_title_timetable_regular,
                            header
                        )
                        remoteViews.setTextColor(
                            R.id.txt_title_timetable_regular,
                            Color.parseColor(headerTextColor)
                        )
                        remoteViews.setViewVisibility(
                            R.id.txt_title_timetable_italic,
                            View.INVISIBLE
                        )
                    }
                }
                // Per-column width in dp handed to WidgetService. 16 dp are taken off the widget
                // width, the rest is split evenly, and 2 dp are taken off each share, all with
                // integer division: a 300 dp widget with 4 columns gives 284 / 4 - 2 = 69.
                val widthDp = (width - 16) / countColumn - 2
                val widgetServiceIntent = Intent(context, WidgetService::class.java)
                widgetServiceIntent.putExtra(
                    "KEY_INTENT_FACTORY_TYPE_NOTE",
                    Common.TIMETABLE_WIDGET_TYPE
                )
                widgetServiceIntent.putExtra(
                    "KEY_INTENT_CONTENT_NOTE",
                    jsonObjectContent
                )
                widgetServiceIntent.putExtra("KEY_INTENT_SIZE_TEXT", textSize)
                widgetServiceIntent.putExtra("KEY_BUNDLE_WIDTH", widthDp)
                // Setting data to the intent's own URI form makes intents with different extras
                // unequal under Intent.filterEquals, which ignores extras; without it the system
                // may reuse the RemoteViewsFactory and content built for another widget.
                widgetServiceIntent.data =
                    Uri.parse((widgetServiceIntent.toUri(Intent.URI_INTENT_SCHEME)))
                // Set the RemoteViewsService for GridView
                remoteViews.setRemoteAdapter(
                    R.id.gv_timetable,
                    widgetServiceIntent
                )
                // Uses the same request-code scheme as the picture branch, but here the whole
                // widget layout, not only an image view, opens the note.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    noteEntity.id,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                remoteViews.setOnClickPendingIntent(R.id.layout_app_widget_timetable, pendingIntent)
                remoteViews
            }
            return remoteViews
        }

        /**
         * Builds the placeholder for a widget id with no timetable note: a default header in black
         * bold italic, a fixed asset background sized 162×108 dp, and every grid hidden. A tap
         * opens MainActivity with the empty-widget action, the widget id and the timetable type,
         * using the widget id as the PendingIntent request code.
         */
        private fun getRemoteViewsEmpty(context: Context, widgetId: Int): RemoteViews {
            val listIdGridView = arrayOf(
                R.id.gv_timetable_1,
                R.id.gv_timetable_2,
                R.id.gv_timetable_3,
                R.id.gv_timetable_4,
                R.id.gv_timetable_5,
                R.id.gv_timetable_6,
                R.id.gv_timetable_7,
                R.id.gv_timetable_8,
                R.id.gv_timetable_9,
                R.id.gv_timetable_10
            )
            val remoteViews =
                RemoteViews(context.packageName, R.layout.timetable_note_app_widget)

            remoteViews.setViewVisibility(
                R.id.txt_title_timetable_bold_italic,
                View.VISIBLE
            )
            remoteViews.setTextViewText(
                R.id.txt_title_timetable_bold_italic,
                context.getString(R.string.header)
            )
            remoteViews.setViewVisibility(
                R.id.txt_title_timetable_bold,
                View.INVISIBLE
            )
            remoteViews.setViewVisibility(
                R.id.txt_title_timetable_regular,
                View.INVISIBLE
            )
            remoteViews.setViewVisibility(
                R.id.txt_title_timetable_italic,
                View.INVISIBLE
            )
            remoteViews.setTextColor(
                R.id.txt_title_timetable_bold_italic,
                Color.parseColor("#FF000000")
            )
            val background = "background_timetable/basic/cute/cute_free_6.webp"
            remoteViews.setImageViewBitmap(
                R.id.img_background_timetable,
                Common.assetPictureToBitmapBackgroundContrast(
                    context,
                    background,
                    Common.dpToPx(162F, context),
                    Common.dpToPx(108F, context),
                    "#00000000"
                )
            )
            // listIdGridView has ten entries, so 0..9 sets every one of them to GONE.
            for (i in 0..9) {
                remoteViews.setViewVisibility(
                    listIdGridView[i],
                    View.GONE
                )
            }
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.action = "ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY"
            intent.putExtra("KEY_BUNDLE_ID", widgetId)
            intent.putExtra("KEY_BUNDLE_TYPE_WIDGET", Common.TIMETABLE_WIDGET_TYPE)
            val pendingIntent = PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.layout_app_widget_timetable, pendingIntent)
            return remoteViews
        }

        /**
         * Draws one widget. A note stored under widgetId with the timetable type is drawn, while a
         * note of any other type leaves the widget unchanged. With no note, a pending timetable in
         * Utils.cachePinWidget is saved under widgetId and another update is broadcast; otherwise
         * the placeholder is shown.
         */
        fun updateWidgetUI(
            context: Context,
            appWidgetManager: AppWidgetManager,
            widgetId: Int
        ) {
            Log.d("checkUIpdateWG", "1")
            val noteDao = UserDatabase.getDatabase(context).userDao()
            val note = noteDao.getNoteByID(widgetId)
            if (note != null) {
                // Only timetable notes (type 3) are drawn by this provider
                if (note.type == Common.TIMETABLE_WIDGET_TYPE) {
                    val views = getRemoteViews(
                        context,
                        note
                    )
                    appWidgetManager.updateAppWidget(widgetId, views)
                }
            } else {
                // Utils.cachePinWidget is a shared slot holding a note waiting for a widget. The
                // timetable branch clears it at the end, so only the first widget without a note
                // to reach this point takes the entry.
                if (Utils.cachePinWidget != null) {
                    if (Utils.cachePinWidget!!.widgetType == Common.TIMETABLE_WIDGET_TYPE) {
                        Log.d("statusNote", "1")
                        val cachePinWidget = Utils.cachePinWidget
                        if (cachePinWidget != null) {
                            val timeNow = Calendar.getInstance().timeInMillis / 1000
                            Log.d("statusNote", "2")
                            // statusNote chooses how the cached note is stored for widgetId: 3
                            // calls updateIdAppWidget with widgetId and the cached id, 2 rewrites
                            // the cached note through updateNote with its content, password, name
                            // and the current time, and any other value inserts a new row whose id
                            // is widgetId.
                            if (cachePinWidget.statusNote == 3) {
                                noteDao.updateIdAppWidget(
                                    widgetId,
                                    cachePinWidget.id,
                                    1
                                )
                            } else if (cachePinWidget.statusNote == 2) {
                                noteDao.updateNote(
                                    cachePinWidget.id,
                                    widgetId,
                                    cachePinWidget.widgetContent,
                                    1,
                                    timeNow.toInt(),
                                    cachePinWidget.password,
                                    cachePinWidget.name
                                )
                            } else {
                                // timeCreate is set to the current time before insertion, so a
                                // newly inserted note has the same creation and update time.
                                cachePinWidget.timeCreate = timeNow.toInt()
                                noteDao.insertNote(
                                    UserNoteEntity(
                                        widgetId,
                                        cachePinWidget.widgetContent,
                                        cachePinWidget.widgetType,
                                        1,
                                        cachePinWidget.timeCreate,
                                        timeNow.toInt(),
                                        cachePinWidget.width,
                                        cachePinWidget.height,
                                        cachePinWidget.password,
                                        cachePinWidget.name
                                    )
                                )
                            }
                            /*Update ui fragment*/
                            Common.CURRENT_FRAGMENT!!.eventPin(
                                isPinned = true,
                                isSaved = true,
                                widgetId,
                                timeNow.toInt()
                            )
                            // This broadcast makes updateWidgetUI run again for widgetId; the note
                            // now exists, so that pass takes the first branch and draws it.
                            updateWidgets(context, widgetId)
                        }
                        // After this, a later widget without a note falls through to the
                        // placeholder until a new entry is cached.
                        Utils.cachePinWidget = null
                    } else {
                        // A cached entry of another widget type is not consumed here; it stays in
                        // Utils.cachePinWidget while this widget shows the placeholder.
                        val views = getRemoteViewsEmpty(context, widgetId)
                        appWidgetManager.updateAppWidget(widgetId, views)
                    }
                } else {
                    val views = getRemoteViewsEmpty(context, widgetId)
                    appWidgetManager.updateAppWidget(widgetId, views)
                }
            }

        }
    }

}
