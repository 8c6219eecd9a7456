package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.solladex.notebook.R
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.NoteNormalContent
import com.solladex.notebook.widget.NoteAppWidgetProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.Calendar

class NormalNoteFragment : BaseFragment(), Exiting.ClickExitListener {
    private lateinit var database: UserDatabase

    private var lightMode = true
    private var idNote = 0
    private var timeCreate = 0
    private var noteContent = ""
    private var backgroundColorString = "#FFFEFF9C"
    private var textColorString = "#FF000000"
    /**
     * Alpha 00 makes this white fully transparent.
     */
    private var hexColorContrast = "#00FFFFFF"
    private var widthNoteAppWidget = 72
    private var heightNoteAppWidget = 108
    private var linkBackground = "basic/cute/cute_free_6.webp"
    private var typeBackground = 1
    private var heightNote = 500
    private var widthNote = 500
    private var pined = false
    private var refreshLayout = false
    var widthScreen: Int = 0
    private var align = 1
    private var password = ""
    private var reminiscentName = ""
    var textSize = 12
    var bold = 0
    var italic = 0
    lateinit var tvNote: EditText
    lateinit var imgSave: ImageView
    private lateinit var layoutBottomSheet: RelativeLayout
    private lateinit var layoutContainer: RelativeLayout
    private lateinit var viewOutSideBottomSheet: View

    // function config
    private fun configDialogExit() {
        // dialogExit is a shared companion field, so each call replaces the dialog any earlier
        // instance built.
        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        // The dialog takes 90% of widthScreen, e.g. 1080 gives 972 px. If widthScreen is still 0,
        // the dialog has zero width.
        dialogExit.window?.setLayout((widthScreen * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Exit leaves without calling saveNote, so unsaved text is dropped.
        dialogExit.findViewById<TextView>(R.id.txt_exit).setOnClickListener {
            // If the fragment is detached, no ad or navigation happens, but the dialog is still
            // dismissed.
            activity?.let { activity ->
                AdManager.getInstanceAd().showAd(activity)
                activity.supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
            dialogExit.dismiss()
        }
        dialogExit.findViewById<TextView>(R.id.txt_save).setOnClickListener {
            context?.let {
                Exiting.dialogRating(it, (widthScreen * 0.9).toInt(), this, this)
            }
            // The note is saved before the replace is committed, so it is stored before
            // NotesFragment is shown.
            saveNote()
            activity?.let { activity ->
                AdManager.getInstanceAd().showAd(activity)
                activity.supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
            dialogExit.dismiss()
        }
    }

    private var actionStart = 0

    private fun saveNote() {
        // noteStatus is 1 for an insert and 2 for an update, and it becomes 3 once saved. At 3
        // this returns at once, so repeated save taps do nothing until something resets
        // noteStatus. It lives in the companion object, so every instance of this fragment shares
        // it.
        if (noteStatus != 3) {
            noteContent = tvNote.text.toString()
            val contentJsonObject =
                Common.objectNoteNormalToString(
                    NoteNormalContent(
                        noteContent,
                        backgroundColorString,
                        textSize,
                        textColorString,
                        bold,
                        italic,
                        align,
                        typeBackground,
                        linkBackground,
                        hexColorContrast
                    )
                )
            if (noteStatus == 1) {
                // Seconds since the epoch as an Int, e.g. 1_700_000_000_123 ms / 1000 =
                // 1_700_000_000. Both the create and edit times hold this value on insert.
                timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()
                // For actionStart 1 or 2, an id that is already set is kept and the pinned flag is
                // stored. Any other actionStart takes the creation second as the id and always
                // stores pinned as 0.
                if (actionStart == 1 || actionStart == 2) {
                    if (idNote == 0) {
                        idNote = timeCreate
                    }
                    database.userDao()
                        .insertNote(
                            UserNoteEntity(
                                idNote,
                                contentJsonObject,
                                1,
                                if (pined) 1 else 0,
                                timeCreate,
                                timeCreate,
                                widthNoteAppWidget,
                                heightNoteAppWidget,
                                password,
                                reminiscentName
                            )
                        )
                    // Widgets are refreshed only on this insert path, not on the one below.
                    context?.let {
                        NoteAppWidgetProvider.updateWidgets(it)
                    }
                } else {
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            contentJsonObject,
                            1,
                            0,
                            timeCreate,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )
                    )
                }
                Toast.makeText(context, context?.resources?.getText(R.string.saved), Toast.LENGTH_LONG).show()
            } else {
                if (noteStatus == 2) {
                    val timeEdit = (Calendar.getInstance().timeInMillis / 1000).toInt()
                    // Pinned goes to the DAO as 1 or 0. Widgets are refreshed only when the note
                    // is pinned.
                    if (pined) {
                        database.userDao()
                            .updateNoteById(idNote, contentJsonObject, 1, timeEdit, reminiscentName, password)
                        context?.let {
                            NoteAppWidgetProvider.updateWidgets(it)
                        }
                    } else {
                        database.userDao()
                            .updateNoteById(idNote, contentJsonObject, 0, timeEdit, reminiscentName, password)
                    }
                    Toast.makeText(
                        context,
                        context?.resources?.getText(R.string.saved_change),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Tinting the save icon with colorPrimary marks the note as saved. This is skipped
            // when the fragment has no context.
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
            noteStatus = 3
        }
    }

    private fun configBts() {
        bottomSheetBehavior = BottomSheetBehavior.from<RelativeLayout>(layoutBottomSheet)
        // Hideable is set before STATE_HIDDEN, because a sheet only accepts the hidden state when
        // it is hideable.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // With skipCollapsed, dragging the sheet down goes straight from expanded to hidden.
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The callback can still fire after the fragment is detached; those changes are
                // ignored.
                if (context == null) {
                    return
                }
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Log.d("addBottomSheetCallback", "STATE_HIDDEN")
                        refreshLayout = true
                        // New LayoutParams drop any earlier rules and restore the note to
                        // widthNote x heightNote, centred in its parent.
                        layoutContainer.layoutParams = RelativeLayout.LayoutParams(widthNote, heightNote)
                            .apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
                        // The overlay outside the sheet is shown only while the sheet is expanded.
                        viewOutSideBottomSheet.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        viewOutSideBottomSheet.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    private fun setModeTheme() {
        if (lightMode) {
            // The bulb icon changes even without a context; the tints and system theme below need
            // one.
            getRootView().findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb_outline)
            context?.let {
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_back),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_light),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_manual),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
                getRootView().findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(it, R.color.black86))
                getRootView().findViewById<CoordinatorLayout>(R.id.layout_normal).setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.backgroundMain
                    )
                )
                Common.setLightTheme(activity, it)
            }
        } else {
            getRootView().findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb)
            context?.let {
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_back),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_light),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                ImageViewCompat.setImageTintList(
                    getRootView().findViewById<ImageView>(R.id.img_manual),
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white))
                )
                getRootView().findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(it, R.color.white))
                getRootView().findViewById<CoordinatorLayout>(R.id.layout_normal).setBackgroundColor(
                    ContextCompat.getColor(
                        it,
                        R.color.backgroundNight
                    )
                )
                Common.setDarkTheme(activity, it)
            }
        }
    }

    companion object {
        lateinit var dialogExit: Dialog
        var noteStatus = 1
    }
}
