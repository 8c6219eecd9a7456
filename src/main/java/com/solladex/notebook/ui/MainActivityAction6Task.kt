package com.solladex.notebook.ui

/**
 * Suspending entry point for this action; it only delegates to pullFile.
 */
private suspend fun MainActivity.pullFileAction() {
    pullFile()
}
