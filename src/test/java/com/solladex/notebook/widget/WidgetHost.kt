package com.solladex.notebook.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RemoteViews
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.idle
import com.solladex.notebook.launch
import com.solladex.notebook.ui.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's AppWidgetManager shadow stands in for the launcher that hosts the widgets; this adds the system's
 * part: each explicit broadcast the app sends reaches a new instance of the manifest receiver it names.
 */
class WidgetHost {
    val app = RuntimeEnvironment.getApplication()
    val manager = shadowOf(AppWidgetManager.getInstance(app))
    private var delivered = shadowOf(app).broadcastIntents.size

    init {
        manager.setAlwaysRecreateViewsDuringUpdate(true)
    }

    fun deliver() {
        idle()
        val sent = shadowOf(app).broadcastIntents
        while (delivered < sent.size) {
            val intent = sent[delivered++]
            val receiver = intent.component?.className ?: continue
            (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
            idle()
        }
    }

    /** The system's first update of a widget the launcher has just bound. */
    fun update(provider: Class<out AppWidgetProvider>, id: Int) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        deliver()
    }

    /** The user drags a widget from the launcher's picker onto the home screen. */
    fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        manager.createWidget(provider, layout).also { deliver() }

    /** The user accepts the app's pin request: the launcher bound a new id, the system sends its first update. */
    fun acceptPin(provider: Class<out AppWidgetProvider>): Int {
        deliver()
        val id = AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, provider)).max()
        update(provider, id)
        return id
    }

    fun view(id: Int): View = manager.getViewFor(id)

    /** The user taps the widget; MainActivity starts with the intent the widget holds. */
    fun tap(id: Int): MainActivity {
        view(id).performClick()
        val started = shadowOf(app).nextStartedActivity
        return launch(started.action!!, started.getIntExtra("KEY_BUNDLE_ID", -1),
            started.getIntExtra("KEY_BUNDLE_TYPE_WIDGET", -1).takeIf { it != -1 })
    }

    /** The widget draws the note with [text]: among its texts, or the editor's picture of a timetable. */
    fun assertDraws(id: Int, text: String) {
        val picture = view(id).findViewById<ImageView?>(R.id.img_widget)
        if (picture != null) assertTrue(picture.drawable is BitmapDrawable)
        else assertTrue(shownTexts(view(id)).toString(), text in shownTexts(view(id)))
    }

    /**
     * A tap on row [position] of a widget's list. The launcher lays the list out; its adapter marks each row it gets
     * from the app's factory as a collection child (Robolectric's stand-in adapter does not), so the row's fill-in
     * intent takes part.
     */
    fun tapRow(list: AdapterView<*>, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(position - list.firstVisiblePosition)
        (list.adapter.getItem(position) as RemoteViews).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.reapply(app, row)
        list.performItemClick(row, position, position.toLong())
        deliver()
    }
}

/** The texts a drawn widget shows: its visible text views, then each row its list or grid gets from the app's factory. */
fun shownTexts(widget: View): List<String> {
    val texts = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is AdapterView<*>) v.adapter?.let { a -> for (i in 0 until a.count) walk(a.getView(i, null, v)) }
        else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(widget)
    return texts
}

fun normalNote(text: String) = Common.objectNoteNormalToString(
    NoteNormalContent(text, "#FFFFF59D", 16, "#FF000000", 0, 0, 1, 1, "basic/cute/cute_free_6.webp", "#00000000"))

fun listNote(header: String, vararg items: String) = Common.objectNoteListToString(
    NoteListContent(16, 1, Common.LIST_SYMBOL[0], true, ArrayList(items.map { NoteListContent.ContentItem(it, 0, 0, 0) }),
        "#FFFFFFFF", "#FFFFFFFF", "#FF000000", "#FF000000", NoteListContent.HeaderItem(header, 0, 0, "#FF000000"), "#00000000"))

/** A timetable of two columns; [cells] fill it row by row. */
fun timetableNote(header: String, vararg cells: String, picture: String = "") = Common.objectTimetableToString(
    TimetableContent(12, 1, "#FFFFFFFF", 1, "#FF000000", 2,
        ArrayList((0..1).map { c -> TimetableColumn(ArrayList(cells.filterIndexed { i, _ -> i % 2 == c }.map { cell(it) })) }),
        cell(header), 1, 0, "#00000000", 1, 100, picture))

private fun cell(value: String) = TimetableItem(value, "#FF000000", "#FFFFFFFF", 0, 0, 1, 1)

/** Types [text] over the open editor's text (text note) or title (checklist, timetable), and closes the keyboard. */
fun MainActivity.write(type: Int, text: String) {
    if (type == 1) {
        findViewById<EditText>(R.id.tv_content_note).setText(text)
        findViewById<View>(R.id.txt_done).performClick()
    } else {
        findViewById<View>(if (type == 2) R.id.txt_title_note_list else R.id.txt_title_timetable).performClick()
        findViewById<EditText>(R.id.edt_input).setText(text)
        findViewById<View>(R.id.img_done).performClick()
    }
    idle()
}
