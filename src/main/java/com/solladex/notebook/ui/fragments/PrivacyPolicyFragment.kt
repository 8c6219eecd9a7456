/*
 * Shows the privacy policy from a bundled HTML asset in a WebView. A back button replaces
 * fragment_container with NotesFragment.
 */
package com.solladex.notebook.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.solladex.notebook.R
import com.solladex.notebook.ui.MainActivity

class PrivacyPolicyFragment : Fragment() {
    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_policy, container, false)
        config()
        action()
        return rootView
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException.
     */
    private fun config() {
        (activity as MainActivity).setupDrawer(this)
        rootView.findViewById<WebView>(R.id.wv_contact).apply {
            // A plain WebViewClient keeps page navigation inside this WebView instead of opening
            // an external browser.
            webViewClient = WebViewClient()
            loadUrl("file:///android_asset/privacy_policy.html")
        }

    }

    private fun action() {
        rootView.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            activity?.run {
                // No back stack entry is added, and nothing happens if activity is null.
                supportFragmentManager?.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
        }
    }
}
