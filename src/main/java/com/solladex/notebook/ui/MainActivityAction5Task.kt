package com.solladex.notebook.ui

/**
 * Suspending entry point for this action; it only delegates to putFile.
 */
private suspend fun MainActivity.putFileAction() {
    putFile()
}
