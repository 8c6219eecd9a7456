/*
 * Supplies a ViewPager2 with seven pages. Page 0 is a custom-color fragment that gets the action
 * and hex color in its arguments bundle. Pages 1 to 6 are picture fragments that each get their
 * own position.
 */
package com.solladex.notebook.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.solladex.notebook.ui.fragments.bts.background.BackgroundPictureFragment
import com.solladex.notebook.ui.fragments.bts.background.CustomColorFragmentViewPager

class ViewPagerBtsBackgroundAdapter(
    fragment: Fragment,
    val action: Int,
    val hexColor: String
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 7

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            val fragment = CustomColorFragmentViewPager()
            val args = Bundle()
            args.putInt("KEY_ARGUMENT_ACTION", action)
            args.putString("KEY_ARGUMENT_HEX_COLOR", hexColor)
            fragment.arguments = args
            fragment
        } else {
            val fragment = BackgroundPictureFragment()
            val args = Bundle()
            // The position is passed unchanged, so picture pages receive values 1 to 6 and never
            // 0.
            args.putInt("ARG_POSITION", position)
            fragment.arguments = args
            fragment
        }
    }

}
