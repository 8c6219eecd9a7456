/*
 * Extension that hands control directly to the activity's signIn method.
 */
package com.solladex.notebook.ui

internal fun MainActivity.pullFileNoAccount(activity: MainActivity) {
    signIn()
}
