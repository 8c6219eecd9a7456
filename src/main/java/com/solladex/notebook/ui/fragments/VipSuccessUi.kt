/*
 * Shows the post-purchase result: it refreshes the adapter and sets the global VIP flag. Only
 * while the fragment still has an activity does it also toast, reveal the VIP layout and pop the
 * back stack.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import com.solladex.notebook.R
import com.solladex.notebook.ui.MainActivity

class VipSuccessUi(private val fragment: VIPFragment) {

    fun show() {
        fragment.infoPremiumAdapter.notifyDataSetChanged()
        MainActivity.isVip = true
        fragment.activity?.let { act ->
            Toast.makeText(act.applicationContext, fragment.getString(R.string.resultVip), Toast.LENGTH_LONG).show()
            act.findViewById<RelativeLayout>(R.id.layout_vip).visibility = View.VISIBLE
            act.supportFragmentManager.popBackStack()
        }
    }
}
