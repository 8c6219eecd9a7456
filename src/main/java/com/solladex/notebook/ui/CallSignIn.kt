/*
 * Forwards this call straight to the host activity's signIn method.
 */
package com.solladex.notebook.ui

internal fun MainActivity.putFileNoAccount(activity: MainActivity) {
    signIn()
}
