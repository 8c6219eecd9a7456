/*
 * Builds a callback that, when invoked, adds a VIPFragment over the activity's fragment container
 * as a new screen.
 */
package com.solladex.notebook.ui

import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.VIPFragment

private class MainActivityAction5VipOpener(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        val vipFragment = VIPFragment()
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, vipFragment)
        // The back-stack entry lets the back button pop the VIP screen off again.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}

internal fun MainActivity.upNoteGoToVipCallback(activity: MainActivity): () -> Unit = MainActivityAction5VipOpener(activity)
