/*
 * Gson-mapped response body of both ApiInterface endpoints, holding two integers.
 */
package com.solladex.notebook.network

data class StateAdsStickyNotes(
    var message: Int,
    var stateAds: Int
)
