package com.solladex.notebook.ui.fragments

import android.app.Activity
import android.content.res.ColorStateList
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.NoteListContentAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteListContent
import com.solladex.notebook.widget.NoteListAppWidgetProvider
import java.util.Calendar

class NoteListFragment : BaseFragment(), NoteListContentAdapter.ClickItemNoteListListener,
    Exiting.ClickExitListener {

    private lateinit var imgSave: ImageView
    private lateinit var database: UserDatabase
    private var idNote = 0      // ĐÂY LÀ ID NOTE
    private var timeCreate = 0
    private var actionStart = 0
    private var pined = false
    private var password: String = ""
    private var reminiscentName: String = ""
    internal var showCheckBox = false


    // Code giao diện
    private var lightMode = true
    private var textColorContent = "#FF000000"

    private var backgroundColorContent = "#FFFFFFFF"
    private var borderColor = "#FF000000"
    /**
     * Colors are ARGB hex strings; alpha 00 leaves this contrast color fully transparent by
     * default.
     */
    private var hexColorContrast = "#00FFFFFF"


    private lateinit var listContent: ArrayList<NoteListContent.ContentItem>

    internal var textSize = 12
    private var sDotSymbol = Common.LIST_SYMBOL[0]

    // Giao diện mặc định
    private var typeBackground = 2
    private var background = "basic/cute/cute_free_6.webp"
    internal lateinit var itemHeader: NoteListContent.HeaderItem




    private fun saveNote() {
        var toastMessage: CharSequence? = null
        // Status 3 makes saveNote a no-op, so repeated calls after a save write nothing until the
        // status changes again.
        if (noteStatusToSave != 3) {
            // The whole list plus every appearance setting is serialized into one string, which
            // becomes the stored note content.
            val sNoteContent = Common.objectNoteListToString(
                NoteListContent(
                    textSize,
                    typeBackground,
                    sDotSymbol,
                    showCheckBox,
                    listContent,
                    background,
                    backgroundColorContent,
                    textColorContent,
                    borderColor,
                    itemHeader,
                    hexColorContrast
                )
            )
            if (noteStatusToSave == 1) {   // Note mới
                Log.d("sNoteContent", sNoteContent)
                // Update database
                timeCreate =
                    (Calendar.getInstance().timeInMillis / 1000).toInt()
                // For actionStart 1 or 2, a preset nonzero idNote and the pin state are kept and
                // widgets are refreshed; other values always take the time as id, store the note
                // unpinned and leave widgets alone.
                if (actionStart == 1 || actionStart == 2) {
                    if (idNote == 0) {
                        // With no id yet, the id is the creation time in seconds, so it matches
                        // timeCreate.
                        idNote = timeCreate
                    }
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            sNoteContent,
                            2,
                            if (pined) 1 else 0,
                            timeCreate,
                            timeCreate,
                            72,
                            108,
                            password,
                            reminiscentName
                        )
                    )
                    // Cập nhật widget
                    context?.let { NoteListAppWidgetProvider.updateWidgets(it) }
                } else {
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            sNoteContent,
                            2,
                            0,
                            timeCreate,
                            timeCreate,
                            72,
                            108,
                            password,
                            reminiscentName
                        )
                    )
                }
                toastMessage = context?.resources?.getString(R.string.saved)
            } else {
                val timeModified =
                    (Calendar.getInstance().timeInMillis / 1000).toInt()
                // The pin flag goes to the database as 1 or 0, and only pinned notes trigger a
                // widget refresh.
                if (pined) {
                    database.userDao().updateNoteById(
                        idNote,
                        sNoteContent,
                        1,
                        timeModified,
                        reminiscentName,
                        password
                    )
                    context?.let { NoteListAppWidgetProvider.updateWidgets(it) }
                } else {
                    database.userDao().updateNoteById(
                        idNote,
                        sNoteContent,
                        0,
                        timeModified,
                        reminiscentName,
                        password
                    )
                }
                toastMessage = context?.resources?.getText(R.string.saved_change)
            }

            // toastMessage is null when the fragment has no context, since both lookups use safe
            // calls.
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()

            // Chuyển trạng thái đã lưu
            noteStatusToSave = 3

            // Update hiệu ứng nút save
            if (context != null) {
                // The save button turns to the primary color to show the note is saved.
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.colorPrimary
                        )
                    )
                )
            }
        }
    }

    /**
     * Swaps the bulb icon and tints the toolbar icons, title and background for the current mode;
     * without a context only the icon changes.
     */
    private fun setModeTheme() {
        if (lightMode) {
            rootView.findViewById<ImageView>(R.id.img_light)
                .setImageResource(R.drawable.ic_lightbulb_outline)
            if (context != null) {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_back),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_light),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_manual),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.black86
                        )
                    )
                )
                rootView.findViewById<TextView>(R.id.txt_title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.black86
                    )
                )
                rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.backgroundMain
                        )
                    )
                // The activity-level theme is applied after the fragment's own views are
                // recolored.
                Common.setLightTheme(activity as Activity, context!!)
            }

        } else {
            rootView.findViewById<ImageView>(R.id.img_light)
                .setImageResource(R.drawable.ic_lightbulb)
            if (context != null) {
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_back),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_light),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    rootView.findViewById(R.id.img_manual),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context!!,
                            R.color.white
                        )
                    )
                )
                rootView.findViewById<TextView>(R.id.txt_title).setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.white
                    )
                )
                rootView.findViewById<CoordinatorLayout>(R.id.layout_notelist)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.backgroundNight
                        )
                    )
                Common.setDarkTheme(activity as Activity, context!!)
            }
        }

    }


    companion object {

        // Status note để save
        private var noteStatusToSave = 1
    }

}
