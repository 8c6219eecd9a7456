/*
 * Builds a callback that, when invoked, opens a VIPFragment in the fragment container with a
 * back-stack entry.
 */
package com.solladex.notebook.ui

import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.VIPFragment

private class MainActivityAction7VipOpener(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        val vipFragment = VIPFragment()
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, vipFragment)
        transaction.addToBackStack(null)
        // Commit schedules the transaction on the main thread rather than running it immediately.
        transaction.commit()
    }
}

internal fun MainActivity.infoUserGoToVipCallback(activity: MainActivity): () -> Unit = MainActivityAction7VipOpener(activity)
