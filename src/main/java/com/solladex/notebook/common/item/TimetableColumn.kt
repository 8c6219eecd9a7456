/*
 * Holds the mutable list of TimetableItem cells that make up one timetable column.
 */
package com.solladex.notebook.common.item

import java.util.ArrayList

class TimetableColumn {
    var listTimetableItem: ArrayList<TimetableItem>

    constructor(listTimetableItem: ArrayList<TimetableItem>) {
        this.listTimetableItem = listTimetableItem
    }
}
