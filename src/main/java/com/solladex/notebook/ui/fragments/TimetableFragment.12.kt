package com.solladex.notebook.ui.fragments

import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Exiting
import com.solladex.notebook.common.item.TimetableColumn
import com.solladex.notebook.common.item.TimetableItem
import org.json.JSONObject

class TimetableFragment : BaseFragment(), TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {

    var textSize = 12
    private var typeBackground = 2
    private var backgroundContent = "basic/cute/cute_free_6.webp"
    private var typeBorder = 1
    private var borderColor = "#FF000000"

    /**
     * Must be set before loadTemplate runs, or the lateinit access throws.
     */
    private lateinit var arrayListTimetable: ArrayList<TimetableColumn>
    private val arrayListTimetableTemplates = ArrayList<TimetableColumn>()

    /**
     * loadTemplate overwrites only bold, italic and textColor; the other header fields keep these
     * defaults.
     */
    private var itemHeader =
        TimetableItem("Title", textColorItemDefault, "#00000000", 1, 1, 1, 1)

    // Reads a timetable template from a raw resource and applies its colours, bold and italic
    // settings to the current timetable columns.
    private fun loadTemplate(themeLocalJSON: Int) {
        // The stream is wrapped in a reader whose use block closes it after reading, even if
        // reading throws.
        val inputStream = this.resources.openRawResource(themeLocalJSON)
        val jsonString = inputStream.bufferedReader().use { it.readText() }

        val jsonThemeObject = JSONObject(jsonString)
        // Each getInt/getString throws JSONException when its key is missing. Fields set before
        // the failing key stay changed, so a bad template can leave a partly applied theme.
        textSize = jsonThemeObject.getInt("textSize")
        typeBackground = jsonThemeObject.getInt("typeBackground")
        backgroundContent = jsonThemeObject.getString("background")
        val itemHeaderJSON = jsonThemeObject.getJSONObject("itemHeader")
        val boldHeader = itemHeaderJSON.getInt("bold")
        val italicHeader = itemHeaderJSON.getInt("italic")
        val textColorHeader = itemHeaderJSON.getString("textColor")
        itemHeader.bold = boldHeader
        itemHeader.italic = italicHeader
        itemHeader.textColor = textColorHeader


        typeBorder = jsonThemeObject.getInt("typeBorder")
        borderColor = jsonThemeObject.getString("borderColor")

        val columnListTemplateObject = jsonThemeObject.getJSONArray("columnList")
        // Cleared first so that loading a second template replaces the old columns rather than
        // appending to them.
        arrayListTimetableTemplates.clear()
        for (indexTimetableTemp in 0 until columnListTemplateObject.length()) {
            val timetableTemp =
                columnListTemplateObject.getJSONObject(indexTimetableTemp)
            val timetableItemListTemplateObject =
                timetableTemp.getJSONArray("listTimetableItem")
            var timetableItemListTemplate = arrayListOf<TimetableItem>()
            for (indexTimetableItemList in 0 until timetableItemListTemplateObject.length()) {
                val timetableItemObject =
                    timetableItemListTemplateObject.getJSONObject(indexTimetableItemList)
                val textTimetableItem =
                    timetableItemObject.getString("value")
                val textColorTimetableItem =
                    timetableItemObject.getString("textColor")
                val backgroundColorTimetableItem =
                    timetableItemObject.getString("backgroundColor")


                val boldTimetableItem =
                    timetableItemObject.getInt("bold")
                val italicTimetableItem =
                    timetableItemObject.getInt("italic")
                val isDefaultTextColorTimetableItem =
                    timetableItemObject.getInt("isDefaultTextColor")
                val isDefaultBackgroundColorTimetableItem =
                    timetableItemObject.getInt("isDefaultBackgroundColor")


                val timetableItem =
                    TimetableItem(
                        textTimetableItem,
                        textColorTimetableItem,
                        backgroundColorTimetableItem,
                        boldTimetableItem,
                        italicTimetableItem,
                        isDefaultTextColorTimetableItem,
                        isDefaultBackgroundColorTimetableItem
                    )
                timetableItemListTemplate.add(timetableItem)
            }
            arrayListTimetableTemplates.add(TimetableColumn(timetableItemListTemplate))
        }

        // Only colours, bold and italic are copied; cell values stay as they are. This requires
        // arrayListTimetable to be initialised and the template to have at least as many columns
        // as the timetable.
        for (indexTimetableItemList in 0 until arrayListTimetable.size) {
            for (indexTimetableItem in 0 until arrayListTimetable[indexTimetableItemList].listTimetableItem.size) {
                // The bound comes from the first template column's length but is applied to every
                // column. Each template column therefore needs at least that many rows.
                if (indexTimetableItem < arrayListTimetableTemplates[0].listTimetableItem.size) {
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic
                } else {
                    // Rows beyond the template reuse its rows cyclically, skipping the first one
                    var index =
                        indexTimetableItem % arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size + 1
                    // With a 4-row template column, row 5 maps to 5 % 4 + 1 = 2. Row 7 gives 4,
                    // which wraps to 1, so row 0 is never reused. A single-row template column
                    // would index past its end.
                    if (index == arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size) {
                        index = index % arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem.size + 1
                    }
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].textColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].textColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].backgroundColor =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].backgroundColor
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].bold =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].bold
                    arrayListTimetable[indexTimetableItemList].listTimetableItem[indexTimetableItem].italic =
                        arrayListTimetableTemplates[indexTimetableItemList].listTimetableItem[index].italic
                }
            }
        }
    }
}
