package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.ads.AdManager
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import com.solladex.notebook.database.UserDatabase
import com.solladex.notebook.database.entity.UserNoteEntity
import com.solladex.notebook.database.itemjson.TimetableContent
import com.solladex.notebook.widget.TimetableAppWidgetProvider
import java.util.ArrayList
import java.util.Calendar

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {

    // Declare the database the note is stored in
    private lateinit var database: UserDatabase

    // Declare an EditText to hold the input for the table item editing dialog
    private lateinit var edtInput: EditText

    // Declare the bold, italic and save icons
    private lateinit var imgBold: ImageView
    private lateinit var imgItalic: ImageView
    private lateinit var imgSave: ImageView

    // Declare the layout that is rendered to a picture when the table is large
    private lateinit var layoutBitmapNote: RelativeLayout

    // Declare an instance of the TimetableAdapter to bind the timetable data to the RecyclerView
    private lateinit var timetableAdapter: TimetableAdapter

    // Declare an array list of TimetableColumn to hold the timetable data
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>

    // Declare variables to hold how the fragment was started and the stored note's data
    private var actionStart = 0
    private var idNote = 0
    private var timeCreate = 0
    private var isPined = false
    private var password = ""
    private var reminiscentName = ""

    // Declare variables to hold the screen size and the item height in pixels
    var widthScreen = 0
    private var heightScreen = 0
    private var heightItemPx = 0

    // Declare variables to hold the look of the note
    private var templatePosition = 0
    private var borderColor = "#FF000000"
    private var hexColorContrast = "#00FFFFFF"
    private var typeBackground = 2
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1

    // Declare a variable to hold the position of the previously clicked item
    private var prePosition = 0

    // Declare two variables to hold the row and column numbers of the selected cell in the timetable
    private var rowSelected = 0
    private var columnSelected = 0

    // Declare a TextView instance to hold the reference to the selected TextView view
    private var txtTarget: TextView? = null

    // Declare two integer variables to hold the bold and italic style of the selected item
    private var boldCache = 0
    private var italicCache = 0

    // Declare two string variables to hold the background and text color of a TimeTableItem
    private var backgroundColorItemCache = "#FFFEFF9C"
    private var textColorItemCache = "#FF000000"

    // Declare two integer variables to hold the boolean values for default text and background color
    private var isDefaultTextColorCache = 1
    private var isDefaultBackgroundColorCache = 1

    // Declare a TimetableItem variable to hold the reference to the header of the timetable
    private var itemHeader = TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)

    // Declare an integer variable to hold the row count of the timetable
    var rowCount = 3

    // Declare an integer variable to hold the column count of the timetable
    var columnCount = 3

    // Declare an integer variable to hold the line count of the timetable
    private var lineCount = 1

    // Declare an integer variable to hold the text size of the timetable
    var textSize = 12

    // Declare a string variable to hold the name of the picture the table is saved as
    private var notePictureName: String = ""

    // Declare an alignment variable to hold the alignment of the timetable
    private var align = 1

    // Declare a variable to hold the width of the timetable's app widget
    private var widthNoteAppWidget = 54*3

    // Declare a variable to hold the height of the timetable's app widget
    private var heightNoteAppWidget = 36*3

    private fun configDialogExit() {
        // Initialize the dialog exit box
        dialogExit = Dialog(requireContext())
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogExit.setContentView(R.layout.dialog_exit_create_note)
        // The dialog takes 90% of the screen width and only as much height as its content needs.
        dialogExit.window?.setLayout((widthScreen * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogExit.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        // Exit without saving button processing code
        dialogExit.findViewById<TextView>(R.id.txt_exit).setOnClickListener {
            // When the fragment has no activity, navigation is skipped, but the dialog is still
            // dismissed.
            if (activity != null) {
                AdManager.getInstanceAd().showAd(requireActivity())
                (activity as FragmentActivity).supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace(R.id.fragment_container, NotesFragment::class.java, null)
                }
            }
            dialogExit.dismiss()
        }

        // Save and exit button processing code
        dialogExit.findViewById<TextView>(R.id.txt_save).setOnClickListener {

            // The note is written before the fragment is replaced by NotesFragment.
            saveNote()
            // Ask for a rating when no ad was shown
            if (activity?.let { it1 -> AdManager.getInstanceAd().showAd(it1) } == false) {
                context?.let {
                    Exiting.dialogRating(it, (widthScreen*0.9).toInt(), this, this)
                }
            }

            if (activity != null) {
                (activity as FragmentActivity).supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    replace(R.id.fragment_container, NotesFragment::class.java, null)
                }
            }
            dialogExit.dismiss()
        }
    }


    override fun onItemClick(column: Int, row: Int, position: Int, timetableItem: TimetableItem, view: TextView) {

        // The cell edited before is refreshed before the selection moves to the new one.
        if (txtTarget != null) {
            notifyItemTable()
        }

        prePosition = position
        rowSelected = row
        columnSelected = column

        // No cell is targeted while the input is refilled, and the clicked view becomes the target
        // only once the input holds its text and the cursor is placed.
        txtTarget = null

        Log.d("showKeyboard", "0")
        edtInput.setText("")
        edtInput.setText(view.text)
        // The cursor is placed after the last character.
        edtInput.setSelection(edtInput.text.length)

        txtTarget = view

        // Show keyboard
        if (activity != null) Common.showKeyboard(
            requireActivity(),
            edtInput
        )

        //Change the bold icon
        if (timetableItem.bold == 1) {
            ImageViewCompat.setImageTintList(
                imgBold, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) }
            )
        } else {
            ImageViewCompat.setImageTintList(
                imgBold,
                context?.let { ContextCompat.getColorStateList(it, R.color.black86) }
            )
        }

        //Change the italic icon
        if (timetableItem.italic == 1) {
            ImageViewCompat.setImageTintList(
                imgItalic, context?.let { ContextCompat.getColorStateList(it, R.color.colorPrimary) }
            )
        } else {
            ImageViewCompat.setImageTintList(
                imgItalic,
                context?.let { ContextCompat.getColorStateList(it, R.color.black86) }
            )
        }

        // The clicked cell's style and colours are kept so later edits start from its current
        // values.
        boldCache = timetableItem.bold
        italicCache = timetableItem.italic

        backgroundColorItemCache = timetableItem.backgroundColor
        textColorItemCache = timetableItem.textColor

        isDefaultTextColorCache = timetableItem.isDefaultTextColor
        isDefaultBackgroundColorCache = timetableItem.isDefaultBackgroundColor

    }

    override fun onLongItemClick(timetableItem: TimetableItem) {
        context?.let {
            val dialog = Dialog(it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_show_item)
            // The dialog takes 90% of the screen width and 60% of its height.
            dialog.window?.setLayout((widthScreen*0.9).toInt(), (heightScreen*0.6).toInt())
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

            // An empty cell shows the no-content text at 0.7 alpha; alpha is reset to 1 for real
            // content.
            if (timetableItem.value.isEmpty()) {
                dialog.findViewById<TextView>(R.id.txt_content).setText(R.string.noContent)
                dialog.findViewById<TextView>(R.id.txt_content).alpha = 0.7F
            } else {
                dialog.findViewById<TextView>(R.id.txt_content).alpha = 1F
                dialog.findViewById<TextView>(R.id.txt_content).text = timetableItem.value
            }

            dialog.show()
        }
    }



    /**
     * -1 means no cell is selected and no style is cached; the empty colour strings mean no colour
     * is cached.
     */
    fun resetCacheEditText() {
        rowSelected = -1
        columnSelected = -1

        txtTarget = null

        boldCache = -1
        italicCache = -1

        backgroundColorItemCache = ""
        textColorItemCache = ""

        isDefaultTextColorCache = 0
        isDefaultBackgroundColorCache = 0
        Log.d("showKeyboard", "0")
        edtInput.setText("")
    }

    override fun onItemClickCustom(column: Int, row: Int) {
        Log.d("onItemClickCustom", "$column -- $row")

        // Each custom click flips the flag, so two clicks on the same cell restore it.
        arrayListTimetable[column].listTimetableItem[row].isCustom =
            !arrayListTimetable[column].listTimetableItem[row].isCustom

        // Cells are stored column by column but the adapter lists them row by row, so the position
        // is columnCount * row + column; with 3 columns, row 1 and column 2 give position 5.
        timetableAdapter.notifyItemChanged(columnCount * row + column)
    }

    private fun saveNote() {
        // Status 3 means there is nothing left to save
        if (noteStatusToSave != 3) {

            // Save picture
            if (rowCount*columnCount > Common.MAX_SIZE_TABLE && context != null) {
                val bitmap = Common.viewToBitmap(layoutBitmapNote, requireContext())
                if (notePictureName.isEmpty()) {
                    notePictureName = System.currentTimeMillis().toString()
                }
                Utils.LogD("CheckLogxx: 1")
                Common.saveBitmapToJPG(requireContext(), bitmap, notePictureName)
                Utils.LogD("CheckLogxx: 3")
            }

            // Save content
            val content = Common.objectTimetableToString(
                TimetableContent(
                    textSize = textSize,
                    typeBackground = typeBackground,
                    background = backgroundContent,
                    lineStatus = typeBorder,
                    lineColor = borderColor,
                    numColumn = columnCount,
                    listColumn = arrayListTimetable,
                    headerRow = itemHeader,
                    align = align,
                    template = templatePosition,
                    language = hexColorContrast,
                    lineCount = lineCount,
                    maxContentHeight = heightItemPx,
                    notePictureName = notePictureName
                )
            )

            if (noteStatusToSave == 1) {

                Log.d("sNoteContent", content)

                // create new note
                timeCreate = (Calendar.getInstance().timeInMillis / 1000).toInt()

                // Starts 1 and 2 keep an existing idNote and the pinned state and refresh the
                // widgets. Any other start always takes the creation time as the id and saves the
                // note unpinned.
                if (actionStart == 1 || actionStart == 2) {

                    if (idNote == 0) {
                        // With no id yet, the creation time in seconds becomes the id.
                        idNote = timeCreate
                    }

                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            content,
                            3,
                            if (isPined) 1 else 0,
                            timeCreate,
                            timeCreate,
                            widthNoteAppWidget,
                            heightNoteAppWidget,
                            password,
                            reminiscentName
                        )
                    )

                    context?.let { TimetableAppWidgetProvider.updateWidgets(it) }

                } else {
                    idNote = timeCreate
                    database.userDao().insertNote(
                        UserNoteEntity(
                            idNote,
                            content,
                            3,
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
                Toast.makeText(
                    context,
                    context?.resources?.getString(R.string.saved),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val timeUpdate = (Calendar.getInstance().timeInMillis / 1000).toInt()

                // App widgets are refreshed only when the note is pinned.
                if (isPined) {
                    database.userDao().updateNoteById(idNote, content, 1, timeUpdate, reminiscentName, password)

                    context?.let { TimetableAppWidgetProvider.updateWidgets(it) }
                } else {
                    database.userDao()
                        .updateNoteById(idNote, content, 0, timeUpdate, reminiscentName, password)
                }

                Toast.makeText(
                    context,
                    context?.resources?.getText(R.string.saved_change),
                    Toast.LENGTH_LONG
                ).show()
            }

            // Status 3 makes later calls do nothing until the status is changed again, and the
            // save icon is tinted to show the note is stored.
            noteStatusToSave = 3
            context?.let {
                ImageViewCompat.setImageTintList(
                    imgSave,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }

        }
    }

    companion object {

        /**
         * Shared by every instance of this fragment and lateinit, so configDialogExit must run
         * before the dialog is used.
         */
        lateinit var dialogExit: Dialog

        /**
         * This lives in the companion object, so every instance of this fragment shares it. The
         * starting value 1 makes the first save insert a new note; any other value except 3
         * updates the note with idNote.
         */
        var noteStatusToSave = 1

    }

}
