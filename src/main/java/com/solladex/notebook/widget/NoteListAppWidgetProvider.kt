/*
 * Draws a home-screen list widget from a stored note whose id equals the widget id, and toggles
 * one list item's checked flag when a row of the widget list is tapped. A row tap reaches
 * onReceive as a custom broadcast; onReceive parses the note JSON, flips one item, writes it back
 * and asks every widget to redraw. Update broadcasts pass through onReceive, which records an
 * optional single target id in idTarget before the base class calls onUpdate; onUpdate then calls
 * updateWidgetUI for that id or for all ids. updateWidgetUI draws the note, saves a cached pin
 * request under the widget id, or shows a placeholder. Resizing stores the new maximum size on the
 * note before redrawing, and deleting a widget moves its note to a new id.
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
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.service.WidgetService
import com.solladex.notebook.ui.MainActivity
import java.util.Calendar
import org.json.JSONObject

/**
 * Receives widget broadcasts; the companion holds the drawing code so the static updateWidgets
 * calls can reach it without an instance.
 */
class NoteListAppWidgetProvider : AppWidgetProvider() {
    // widget id from the last update broadcast, -1 when none was given
    private var idTarget = -1

    /**
     * Handles the item-click action itself and only records idTarget for update broadcasts; every
     * action still goes to the base class at the end.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("ClickItemNoteListWidgetReceiver", intent!!.action + " -- ")

        context?.also {

            when (intent.action) {
                "com.solladex.notebook.list.item.click" -> {

                    // The template intent carries no note id or row under these keys, so both come
                    // from the clicked row's fill-in intent; when missing they default to 0.
                    val idNote = intent.getIntExtra(
                        "KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET", 0
                    )
                    val rowNote = intent.getIntExtra(
                        "KEY_INTENT_EXTRA_ROW_NOTE_LIST_APPWIDGET", 0
                    )

                    Log.d("ClickItemNoteListWidgetReceiver", "3--$idNote")
                    val database = UserDatabase.getDatabase(context)
                    val note = database.userDao().getNoteByID(idNote)
                    if (note != null) {
                        Log.d("ClickItemNoteListWidgetReceiver", "4")
                        // Required keys are read with get calls, so a missing key throws
                        // JSONException; only contrastColor falls back to a transparent default.
                        val valueNote = JSONObject(note.contentJson)

                        val listItem = arrayListOf<NoteListContent.ContentItem>()
                        val textSize = valueNote.getInt("textSize")
                        val typeBackground = valueNote.getInt("typeBackground")
                        val symbol = valueNote.getString("symbol")
                        val showCheckBox = valueNote.getBoolean("showCheckBox")
                        val background = valueNote.getString("background")
                        val backgroundContent = valueNote.getString("backgroundContent")
                        val textColorContent = valueNote.getString("textColorContent")
                        val borderColor = valueNote.getString("borderColor")
                        val contrastColor = valueNote.optString("contrastColor", "#00000000")

                        // header
                        val itemHeader = valueNote.getJSONObject("itemHeader")
                        val valueHeader = itemHeader.getString("value")
                        val headerBold = itemHeader.getInt("bold")
                        val headerItalic = itemHeader.getInt("italic")
                        val headerColor = itemHeader.getString("headerColor")

                        // CONTENT
                        val listElementJson = valueNote.getJSONArray("itemList")
                        if (listElementJson.length() > 0) {
                            // Items are added in JSON order, so a list index here is the same row
                            // position the widget list reports.
                            for (i in 0 until listElementJson.length()) {
                                val element = listElementJson.getJSONObject(i)
                                val content = element.getString("content")
                                val checked = element.getInt("checked")
                                val bold = element.getInt("bold")
                                val italic = element.getInt("italic")
                                val item = NoteListContent.ContentItem(content, checked, bold, italic)
                                listItem.add(item)
                            }

                        }

                        // The flag flips between Common.CHECKED and 0: a CHECKED row becomes 0,
                        // and any other value becomes CHECKED. A rowNote outside the list, such as
                        // 0 on an empty list, throws IndexOutOfBoundsException.
                        listItem[rowNote].checked = if (listItem[rowNote].checked == Common.CHECKED) 0 else Common.CHECKED

                        // The whole content object is rebuilt from the parsed fields, so the
                        // stored JSON differs from the old one only in the toggled flag.
                        val contentStr = Common.objectNoteListToString(
                            NoteListContent(
                                textSize, typeBackground, symbol, showCheckBox, listItem,
                                background, backgroundContent, textColorContent, borderColor,
                                NoteListContent.HeaderItem(valueHeader, headerBold, headerItalic, headerColor),
                                contrastColor
                            )
                        )

                        // The note is written before the redraw broadcast so that updateWidgetUI
                        // reads the toggled state.
                        database.userDao().updateContentNoteById(idNote, contentStr)
                        updateWidgets(context)
                    }
                }

                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                    // Only the two-argument updateWidgets sets this extra, so an update from the
                    // one-argument version leaves idTarget at -1.
                    idTarget = intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        -1
                    )
                }
            }
        }
        // The base class dispatches update, options and delete broadcasts to the callbacks below
        // during this call, after idTarget is read above.
        super.onReceive(context, intent)
    }

    /**
     * If idTarget is one of the ids, only that widget redraws; otherwise every id does. For
     * example, ids [5, 7] with idTarget 7 redraw only 7, while idTarget 9 or -1 redraws both 5 and
     * 7.
     */
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        if (idTarget != -1) {
            if (appWidgetIds.contains(idTarget)) {
                Log.d("checkUIpdateWG", "idTarget $idTarget")

                updateWidgetUI(context, appWidgetManager, idTarget)
            } else {
                for (appWidgetId in appWidgetIds) {
                    Log.d("checkUIpdateWG", "onUPdate $appWidgetId")

                    updateWidgetUI(context, appWidgetManager, appWidgetId)
                }
            }
        } else {
            for (appWidgetId in appWidgetIds) {
                Log.d("checkUIpdateWG", "onUPdate $appWidgetId")

                updateWidgetUI(context, appWidgetManager, appWidgetId)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?, appWidgetManager: AppWidgetManager?,
        appWidgetId: Int, newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        // Bundle.getInt returns 0 for a missing key, so a bundle without size keys stores 0 × 0. A
        // null bundle or context skips the write.
        val database = context?.let { UserDatabase.getDatabase(it) }
        val width = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val height = newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        if (width != null && height != null && database != null) {
            // The stored maximum size is what getRemoteViews later treats as dp when it sizes its
            // bitmaps.
            database.userDao().updateSizeById(appWidgetId, width, height)
            Log.d("checkLogContentBackground", newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH).toString())
        }

        // Every widget is redrawn, not just the resized one, since updateWidgets without an id
        // leaves idTarget at -1.
        context?.let {
            updateWidgets(it)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)

        val database = UserDatabase.getDatabase(context)
        // updateWidgetUI finds notes by widget id, so moving each note to another id stops it
        // being found under the deleted widget's id.
        for (appWidgetId in appWidgetIds) {
            val timeNow = Calendar.getInstance()

            // Adding the widget id to the current second keeps values distinct for widgets deleted
            // in the same call. For example, 1000000000 with ids 12 and 13 gives 1000000012 and
            // 1000000013. An id that another note already holds moves on to the next free one.
            var newId = (timeNow.timeInMillis / 1000).toInt() + appWidgetId
            while (database.userDao().getNoteByID(newId) != null) newId++
            database.userDao().updateIdAndPinNoteById(appWidgetId, 0, newId)
        }
    }

    companion object {
        /**
         * Sends an explicit update broadcast to this provider with every current widget id and no
         * single-id extra, so onUpdate redraws all of them.
         */
        fun updateWidgets(context: Context) {
            val intent = Intent(context, NoteListAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, NoteListAppWidgetProvider::class.java)
            )
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)

            context.sendBroadcast(intent)

            Log.d("sizebitmap", "true")
        }

        /**
         * Adds the single id next to the full id list; when that id is among the current widgets,
         * onUpdate redraws only it. For example, ids [3, 4] with widgetId 4 redraw just widget 4.
         */
        fun updateWidgets(context: Context, widgetId: Int) {
            val intent = Intent(context, NoteListAppWidgetProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)

            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, NoteListAppWidgetProvider::class.java)
            )

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(intent)
        }


        /**
         * Builds the full widget from a note: the header view for the note's style, background
         * bitmaps sized from the stored dp size, the list bound to WidgetService, and the click
         * intents.
         */
        private fun getRemoteViews(
            context: Context, noteEntity: UserNoteEntity
        ): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.note_list_app_widget_2)

            // header views, one per bold/italic style
            val listHeader = arrayOf(
                R.id.txt_title_note_list_regular, R.id.txt_title_note_list_bold,
                R.id.txt_title_note_list_italic, R.id.txt_title_note_list_bold_italic
            )

            val listJson = noteEntity.contentJson
            val maxWidth = noteEntity.maxWidth
            val maxHeight = noteEntity.maxHeight
            Log.e("checkLogContentBackground", maxWidth.toString())

            val valueNote = JSONObject(listJson)
            val textSize = valueNote.getInt("textSize")
            val typeBackground = valueNote.getInt("typeBackground")
            val background = valueNote.getString("background")
            val backgroundContent = valueNote.getString("backgroundContent")
            val borderColor = valueNote.getString("borderColor")
            val contrastColor = valueNote.optString("contrastColor", "#00000000")

            // header
            val itemHeader = valueNote.getJSONObject("itemHeader")
            val valueHeader = itemHeader.getString("value")
            val headerBold = itemHeader.getInt("bold")
            val headerItalic = itemHeader.getInt("italic")
            val headerColor = itemHeader.getString("headerColor")

            // show only the header view matching the header style, hide the others
            val visibleHeader = when (headerBold) {
                Common.BOLD -> when (headerItalic) {
                    Common.ITALIC -> listHeader[3]
                    else -> listHeader[1]
                }
                else -> when (headerItalic) {
                    Common.ITALIC -> listHeader[2]
                    else -> listHeader[0]
                }
            }

            // Exactly one of the four header views stays visible and the rest are GONE, so
            // switching style never shows two titles.
            for (i in listHeader.indices) {
                if (listHeader[i] == visibleHeader) {
                    views.setViewVisibility(listHeader[i], View.VISIBLE)
                } else {
                    views.setViewVisibility(listHeader[i], View.GONE)
                }
            }

            // background
            if (typeBackground == Common.TYPE_NOTE_LIST_BACKGROUND_PICTURE) {
                val bitmapBgImage: Bitmap? = Common.assetPictureToBitmapBackgroundContrast(
                    context, "background_notelist/$background", Common.dpToPx(
                        maxWidth.toFloat(), context
                    ), Common.dpToPx(maxHeight.toFloat(), context), contrastColor
                )

                // A null bitmap only skips this log; it is still passed on to the image view.
                if (bitmapBgImage != null) {
                    Utils.LogD(
                        "check Size bm ${bitmapBgImage.width}-- ${bitmapBgImage.height} -- " +
                            "${Common.dpToPx(maxWidth.toFloat())} - ${Common.dpToPx(maxHeight.toFloat())}"
                    )
                }

                views.setImageViewBitmap(R.id.img_bg_note_list, bitmapBgImage)
            } else {
                views.setImageViewBitmap(
                    R.id.img_bg_note_list, Common.colorToBitmapRadiusBackgroundContrast(
                        context, background,
                        Common.dpToPx(maxWidth.toFloat(), context), Common.dpToPx(maxHeight.toFloat(), context),
                        contrastColor
                    )
                )
            }

            // background content
            views.setImageViewBitmap(
                R.id.img_background_content, Common.createBitmapBackgroundContentNoteList(
                    context, backgroundContent, borderColor,
                    Common.dpToPx(maxWidth.toFloat() - 16, context),
                    Common.dpToPx(maxHeight.toFloat() - 40, context)
                )
            )

            // header
            views.setTextColor(visibleHeader, Color.parseColor(headerColor))
            views.setTextViewText(visibleHeader, valueHeader)
            // The note's textSize is applied in sp here, and the same value is handed to
            // WidgetService for the rows.
            views.setTextViewTextSize(visibleHeader, TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())

            views.setViewVisibility(R.id.lv_note_list, View.VISIBLE)

            // Set up the intent for WidgetService, which provides the views for the list.
            val intent = Intent(context, WidgetService::class.java)
            // The service gets the whole JSON as it stands now, so rows reflect the content at the
            // time of this rebuild until the next update.
            intent.putExtra("KEY_INTENT_CONTENT_NOTE", listJson)
            intent.putExtra("KEY_INTENT_SIZE_TEXT", textSize)
            intent.putExtra("KEY_INTENT_EXTRA_ID_NOTE_LIST_APPWIDGET", noteEntity.id)

            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))

            // Bind the list to the RemoteViewsService that provides its items.
            views.setRemoteAdapter(R.id.lv_note_list, intent)

            // On click intent template
            // Each list item fills in this template, so a click on an item is broadcast back
            // to this provider.
            val clickIntent = Intent(context, NoteListAppWidgetProvider::class.java)
            // This action is the one onReceive handles as a row click.
            clickIntent.action = "com.solladex.notebook.list.item.click"
            // Together with the data URI below, the note id extra makes each widget's template
            // intent distinct.
            clickIntent.putExtra("different", noteEntity.id)

            // Extras are ignored when comparing intents, so embed them in the data field.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
            // FLAG_UPDATE_CURRENT keeps the extras up to date, and FLAG_MUTABLE lets the
            // item's fill-in intent modify the template.
            val clickPendingIntentTemplate = PendingIntent.getBroadcast(
                context, noteEntity.id, clickIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Rows supply fill-in intents that merge into this mutable template, which is how the
            // note id and row reach onReceive.
            views.setPendingIntentTemplate(R.id.lv_note_list, clickPendingIntentTemplate)

            // Mở app khi bấm vào Widget
            val startActivityIntent = Intent(context, MainActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity instead of opening a new one
            startActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The action and KEY_BUNDLE_ID tell MainActivity which note to open when the widget
            // outside the list is tapped.
            startActivityIntent.action = "ACTION_START_NOTE_LIST_FRAGMENT"
            startActivityIntent.putExtra("KEY_BUNDLE_ID", noteEntity.id)
            // Using the note id as the request code keeps a separate PendingIntent for each
            // widget; FLAG_UPDATE_CURRENT refreshes its extras on each rebuild.
            val startPendingIntent = PendingIntent.getActivity(
                context, noteEntity.id, startActivityIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.layout_appwidget_note_list, startPendingIntent)

            return views
        }

        /**
         * Placeholder for a widget with no note: a fixed 72 × 108 dp asset background, a white
         * panel with black border, the list hidden and the bold-italic header showing the default
         * header string.
         */
        private fun getRemoteViewsEmpty(context: Context, widgetId: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.note_list_app_widget_2)

            views.setImageViewBitmap(
                R.id.img_bg_note_list, Common.assetPictureToBitmapBackground(
                    context, "background_notelist/notelistbg3.webp",
                    Common.dpToPx(72f, context), Common.dpToPx(108f, context),
                )
            )
            // background content
            views.setImageViewBitmap(
                R.id.img_background_content, Common.createBitmapBackgroundContentNoteList(
                    context, "#FFFFFFFF", "#FF000000",
                    Common.dpToPx(72f, context),
                    Common.dpToPx(108f, context)
                )
            )

            // The placeholder leaves the other three header views as they are in the layout and
            // only makes the bold-italic one visible.
            views.setViewVisibility(R.id.lv_note_list, View.GONE)
            views.setViewVisibility(R.id.txt_title_note_list_bold_italic, View.VISIBLE)
            views.setTextColor(R.id.txt_title_note_list_bold_italic, Color.BLACK)
            views.setTextViewText(R.id.txt_title_note_list_bold_italic, context.getString(R.string.header))

            val startActivityIntent = Intent(context, MainActivity::class.java)
            startActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // This action, with the widget id and list type, lets MainActivity create a note for
            // this empty widget; the widget id is also the request code.
            startActivityIntent.action = "ACTION_START_FRAGMENT_FROM_WIDGET_EMPTY"
            startActivityIntent.putExtra("KEY_BUNDLE_ID", widgetId)
            startActivityIntent.putExtra("KEY_BUNDLE_TYPE_WIDGET", Common.LIST_WIDGET_TYPE)
            val startPendingIntent = PendingIntent.getActivity(
                context, widgetId, startActivityIntent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.layout_appwidget_note_list, startPendingIntent)

            return views
        }

        /**
         * Draws one widget. A note of list type is drawn in full, and a note of another type is
         * left unchanged. With no note, a cached list pin request is saved under this widget id;
         * otherwise the placeholder is shown.
         */
        private fun updateWidgetUI(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int) {
            val database = UserDatabase.getDatabase(context)
            val note = database.userDao().getNoteByID(widgetId)

            if (note != null) { // khi co du lieu trong db
                if (note.type == Common.LIST_WIDGET_TYPE) {
                    val views = getRemoteViews(context, note)
                    appWidgetManager.updateAppWidget(widgetId, views)
                }
            } else {
                // No note for this widget yet: use the cached pin request, if any

                if (Utils.cachePinWidget != null) {
                    val cachePinWidget = Utils.cachePinWidget

                    // Only a cached request of list type is consumed here; a cache of another type
                    // stays in place and this widget shows the placeholder.
                    if (cachePinWidget!!.widgetType == Common.LIST_WIDGET_TYPE) {

                        val timeNow = Calendar.getInstance()

                        cachePinWidget?.also {
                            // The pin time is in whole seconds, the same unit onDeleted uses for
                            // new ids.
                            val timePin = (timeNow.timeInMillis / 1000).toInt()

                            // statusNote 3 only links the cached note id to this widget, 2 also
                            // rewrites content, time, password and name, and any other value
                            // inserts a new note keyed by the widget id. All three paths pass 1 as
                            // the pin value.
                            if (cachePinWidget.statusNote == 3) {
                                database.userDao().updateIdAppWidget(
                                    widgetId, cachePinWidget.id,
                                    1,
                                )

                                Log.d("statusNote", "SAVED")
                            } else if (cachePinWidget.statusNote == 2) {
                                database.userDao().updateNote(
                                    cachePinWidget.id, widgetId, cachePinWidget.widgetContent, 1,
                                    timePin, cachePinWidget.password, cachePinWidget.name
                                )
                            } else {
                                // A new note gets the same value for creation time and pin time.
                                cachePinWidget.timeCreate = timePin

                                val newNote = UserNoteEntity(
                                    widgetId, cachePinWidget.widgetContent, cachePinWidget.widgetType,
                                    1, cachePinWidget.timeCreate, timePin,
                                    cachePinWidget.width, cachePinWidget.height,
                                    cachePinWidget.password, cachePinWidget.name
                                )
                                database.userDao().insertNote(newNote)
                            }

                            // The current fragment must be set here, since the !! throws when it
                            // is null.
                            Common.CURRENT_FRAGMENT!!.eventPin(
                                true, true, widgetId, timePin
                            )
                            // A second update is sent for this widget alone; on that pass the note
                            // exists, so the first branch draws it.
                            updateWidgets(context, widgetId)
                        }

                        // The cache is cleared so that the next widget without a note shows the
                        // placeholder instead of taking the same request again.
                        Utils.cachePinWidget = null
                    } else {
                        val views: RemoteViews = getRemoteViewsEmpty(context, widgetId)
                        // Instruct the widget manager to update the widget
                        appWidgetManager.updateAppWidget(widgetId, views)
                    }
                } else {
                    // Without a cached request, the widget shows the placeholder until
                    // MainActivity saves a note for it.
                    val views: RemoteViews = getRemoteViewsEmpty(context, widgetId)
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(widgetId, views)
                }
            }
        }
    }
}
