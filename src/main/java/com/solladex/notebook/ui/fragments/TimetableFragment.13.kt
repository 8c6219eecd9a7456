package com.solladex.notebook.ui.fragments

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import org.json.JSONArray
import org.json.JSONObject

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {
    companion object {
        /**
         * This lives in the companion, so its value is shared by every instance and outlives the
         * fragment.
         */
        private var noteStatusToSave = 1
    }

    private lateinit var imgBgNote: ImageView
    private lateinit var imgBgCreate: ImageView
    private lateinit var imgSave: ImageView
    private lateinit var tvHeader: TextView
    private lateinit var tvHeaderCreate: TextView
    private lateinit var tvSize: TextView
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>

    private lateinit var timetableAdapter: TimetableAdapter
    private var borderColor = "#FF000000"
    private var typeBackground = 2
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1
    private var itemHeader = TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)
    private var textSize = 12
    private val arrayListTimetableTemplates = arrayListOf<TimetableColumn>()
    private var widthNote = 0
    private var heightNote = 0

    // Loads timetable settings from a raw JSON resource and applies them to the adapter,
    // backgrounds and header views.
    @SuppressLint("Recycle")
    private fun jsonToObject(file: Int) {
        // Create a InputStream to read the json file
        val stream = resources.openRawResource(file)
        // Read the file and convert to string
        val json = stream.bufferedReader().use {
            // Closing the reader through use also closes the wrapped raw resource stream.
            it.readText()
        }
        // Convert the string to json object
        val o = JSONObject(json)

        //parse the json
        textSize = o.getInt("textSize")
        typeBackground = o.getInt("typeBackground")
        backgroundContent = o.getString("background")
        //Get header
        val itemJsonObject = o.getJSONObject("itemHeader")

        //get itemHeader item
        itemHeader.apply {
            // The header item is changed in place, so anything holding this instance sees the new
            // style.
            bold = itemJsonObject.getInt("bold")
            italic = itemJsonObject.getInt("italic")
            textColor = itemJsonObject.getString("textColor")
        }
        typeBorder = o.getInt("typeBorder")
        borderColor = o.getString("borderColor")
        val jsonArray: JSONArray = o.getJSONArray("columnList")
        // Cleared so that loading another resource replaces the templates rather than appending to
        // them.
        arrayListTimetableTemplates.clear()
        for (i in 0 until jsonArray.length()) {
            val jsonArrayColumn = jsonArray.getJSONObject(i)
            val jsonArrayListItem = jsonArrayColumn.getJSONArray("listTimetableItem")
            val listTimetableItem = arrayListOf<TimetableItem>()
            for (j in 0 until jsonArrayListItem.length()) {
                val obj = jsonArrayListItem.getJSONObject(j)
                val value = obj.getString("value")
                val itemTextColor = obj.getString("textColor")
                val backgroundColor = obj.getString("backgroundColor")
                val bold = obj.getInt("bold")
                val italic = obj.getInt("italic")
                val isDefaultTextColor = obj.getInt("isDefaultTextColor")
                val isDefaultBackgroundColor = obj.getInt("isDefaultBackgroundColor")
                listTimetableItem.add(
                    TimetableItem(
                        value, itemTextColor, backgroundColor, bold, italic, isDefaultTextColor, isDefaultBackgroundColor
                    )
                )
            }
            arrayListTimetableTemplates.add(TimetableColumn(listTimetableItem))
        }

        // Apply the template styles to the current timetable cells
        for (i in 0 until arrayListTimetable.size) {
            for (j in 0 until arrayListTimetable[i].listTimetableItem.size) {
                // The bound comes from the first template column but the index goes into column i,
                // so each template column must hold at least as many items as the first. There
                // must also be at least as many template columns as timetable columns.
                if (j < arrayListTimetableTemplates[0].listTimetableItem.size) {
                    arrayListTimetable[i].listTimetableItem[j].textColor =
                        arrayListTimetableTemplates[i].listTimetableItem[j].textColor
                    arrayListTimetable[i].listTimetableItem[j].backgroundColor =
                        arrayListTimetableTemplates[i].listTimetableItem[j].backgroundColor
                    arrayListTimetable[i].listTimetableItem[j].bold =
                        arrayListTimetableTemplates[i].listTimetableItem[j].bold
                    arrayListTimetable[i].listTimetableItem[j].italic =
                        arrayListTimetableTemplates[i].listTimetableItem[j].italic
                } else {
                    // Cells past the template length cycle through the template rows, skipping row 0
                    var index = (j % arrayListTimetableTemplates[i].listTimetableItem.size) + 1
                    // With 5 template items, j=7 gives 3, and j=9 gives 5, which wraps to 1. So
                    // the index stays within 1..4. A template of one item leaves the index at 1,
                    // past its end.
                    if (index == arrayListTimetableTemplates[i].listTimetableItem.size) {
                        index = (index % arrayListTimetableTemplates[i].listTimetableItem.size) + 1
                    }
                    arrayListTimetable[i].listTimetableItem[j].textColor =
                        arrayListTimetableTemplates[i].listTimetableItem[index].textColor
                    arrayListTimetable[i].listTimetableItem[j].backgroundColor =
                        arrayListTimetableTemplates[i].listTimetableItem[index].backgroundColor
                    arrayListTimetable[i].listTimetableItem[j].bold =
                        arrayListTimetableTemplates[i].listTimetableItem[index].bold
                    arrayListTimetable[i].listTimetableItem[j].italic =
                        arrayListTimetableTemplates[i].listTimetableItem[index].italic
                }
            }
        }
        timetableAdapter.setBorderColor(borderColor)
        timetableAdapter.setTypeItem(typeBorder)
        timetableAdapter.setTextSize(textSize)
        // This is called after the cell styles, border and text size are set, so one refresh
        // redraws everything.
        timetableAdapter.notifyDataSetChanged()

        // Type 1 builds the bitmap from backgroundContent directly. Any other type reads it as an
        // asset under background_timetable/.
        if(typeBackground == 1) {
            imgBgNote.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent,widthNote, heightNote))
            // This uses the view's current size, so it only fits once the view has been laid out.
            imgBgCreate.setImageBitmap(Common.createBitmapBackgroundTimetable(backgroundContent, imgBgCreate.width, imgBgCreate.height))
        }else{
            context?.let {
                imgBgNote.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/" + backgroundContent,
                        widthNote,
                        heightNote
                    )
                )
                imgBgCreate.setImageBitmap(
                    Common.assetPictureToBitmapBackground(
                        it,
                        "background_timetable/" + backgroundContent,
                        imgBgCreate.width,
                        imgBgCreate.height
                    )
                )
            }
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        tvHeader.setTextColor(Color.parseColor(itemHeader.textColor))
        // The header is 1.5 times the cell text size, so 12 gives 18sp.
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize*1.5f)

        tvHeaderCreate.setTextColor(Color.parseColor(itemHeader.textColor))
        tvHeaderCreate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize*1.5f)


        val typeFace: Typeface = when {
            // Bold and italic together are checked first. The !! throws if the fragment has no
            // context.
            itemHeader.bold == 1 && itemHeader.italic == 1 -> {
                context?.resources?.getFont(R.font.roboto_bold_italic)!!
            }
            itemHeader.bold == 1 -> {
                context?.resources?.getFont(R.font.roboto_bold)!!
            }
            itemHeader.italic == 1 -> {
                context?.resources?.getFont(R.font.roboto_italic)!!
            }
            else -> {
                context?.resources?.getFont(R.font.roboto_regular)!!
            }
        }
        tvHeader.typeface = typeFace
        tvHeaderCreate.typeface = typeFace

        tvSize.text = "${textSize}sp"

        // State 3 moves to 2 and the save icon is tinted; other states are left untouched.
        if(noteStatusToSave == 3){
            noteStatusToSave = 2
            context?.let {
                ImageViewCompat.setImageTintList(imgSave, ColorStateList.valueOf(
                    ContextCompat.getColor(it,R.color.black86))
                )
            }
        }
    }
}
