/*
 * Builds the background sheet: a ViewPager2 fed by ViewPagerBtsBackgroundAdapter, tabs linked to
 * it by TabLayoutMediator, and, once laid out, a report of the sheet's size to
 * Common.CURRENT_FRAGMENT.
 */
package com.solladex.notebook.ui.fragments.bts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.solladex.notebook.R
import com.solladex.notebook.adapter.ViewPagerBtsBackgroundAdapter
import com.solladex.notebook.common.Common

/**
 * Background sheet: a colour page and the picture categories, with tabs named by
 * Common.LIST_NAME_BACKGROUND. KEY_ARGUMENT_ACTION and KEY_ARGUMENT_HEX_COLOR go to the colour page.
 */
class BackgroundBTSFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bts_background, container, false)
        val viewPager = rootView.findViewById<ViewPager2>(R.id.vp_background)
        // requireArguments throws if no arguments were set; a missing action key gives 0 and a
        // missing colour key gives an empty string.
        viewPager.adapter = ViewPagerBtsBackgroundAdapter(
            this,
            requireArguments().getInt("KEY_ARGUMENT_ACTION"),
            requireArguments().getString("KEY_ARGUMENT_HEX_COLOR", "")
        )
        // Each page index is looked up in Common.LIST_NAME_BACKGROUND, so that list needs at least
        // as many entries as the adapter has pages.
        TabLayoutMediator(rootView.findViewById<TabLayout>(R.id.tab_background), viewPager) { tab, position ->
            tab.text = getString(Common.LIST_NAME_BACKGROUND[position])
        }.attach()
        // Runs once, after the first layout or right away if already laid out; CURRENT_FRAGMENT
        // must be set by then or the !! throws.
        rootView.doOnLayout { Common.CURRENT_FRAGMENT!!.eventSizeBottomObject(it.width, it.height) }
        return rootView
    }
}
