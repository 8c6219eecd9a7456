package com.solladex.notebook.ui

/**
 * Only delegates to signIn; nothing is downloaded here.
 */
private fun MainActivity.pullFileSignIn() {
    signIn()
}
