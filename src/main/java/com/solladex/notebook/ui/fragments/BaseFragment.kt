/*
 * Base for fragments that record themselves in Common.CURRENT_FRAGMENT while started and receive
 * keyboard visibility callbacks. onStart sets that state up and onStop tears it down.
 */
package com.solladex.notebook.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Utils
import com.solladex.notebook.common.evembusitem.KeyboardVisibilityHelper
import com.solladex.notebook.sticky.EventChangeWidget

abstract class BaseFragment : Fragment(), EventChangeWidget,
    KeyboardVisibilityHelper.OnKeyboardVisibilityListener {
    lateinit var rootView: View
    private lateinit var keyboardVisibilityHelper: KeyboardVisibilityHelper

    override fun onStart() {
        super.onStart()
        Common.CURRENT_FRAGMENT = this
        // rootView must be assigned by the subclass before onStart, or the lateinit access throws.
        keyboardVisibilityHelper = KeyboardVisibilityHelper(rootView, this)

    }

    override fun onStop() {
        // This also clears the shared cachePinWidget whenever any subclass stops.
        Utils.cachePinWidget = null
        Common.CURRENT_FRAGMENT = null
        keyboardVisibilityHelper.detachKeyboardListener()
        super.onStop()
    }

}
