/*
 * Builds a callback that, when invoked, stacks a VIPFragment over the activity's fragment
 * container.
 */
package com.solladex.notebook.ui

import com.solladex.notebook.R
import com.solladex.notebook.ui.fragments.VIPFragment

private class MainActivityAction6VipOpener(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        val vipFragment = VIPFragment()
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Using add rather than replace keeps the current fragment in place beneath the VIP one.
        transaction.add(R.id.fragment_container, vipFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}

internal fun MainActivity.downNoteGoToVipCallback(activity: MainActivity): () -> Unit = MainActivityAction6VipOpener(activity)
