/*
 * Shows a screen for choosing a note type, and when one is tapped it swaps the activity's
 * fragment_container to the matching editor fragment. onCreateView inflates the layout. config
 * then binds the views and sets up the drawer and light theme. action then attaches the click
 * listeners.
 */
package com.solladex.notebook.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.solladex.notebook.R
import com.solladex.notebook.common.Common
import com.solladex.notebook.ui.MainActivity

class AddNoteFragment : Fragment(R.layout.fragment_add_note) {
    lateinit var rootView: View
    lateinit var imgBack: ImageView
    lateinit var layoutNormalNote: RelativeLayout
    lateinit var layoutListNote: RelativeLayout
    lateinit var layoutTimetableNote: RelativeLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating here replaces the layout passed to the constructor. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_add_note, container, false)
        config()
        // config must run first, because the listeners are set on lateinit views that config
        // assigns. Reversing the order throws UninitializedPropertyAccessException.
        action()
        return rootView
    }

    private fun action() {
        imgBack.setOnClickListener {
            activity?.run {
                // Each tap replaces whatever fragment sits in fragment_container. No
                // addToBackStack call is made, so the swap gets no back stack entry. If activity
                // is null, the tap does nothing.
                supportFragmentManager?.commit {
                    setReorderingAllowed(true)
                    replace<NotesFragment>(R.id.fragment_container)
                }
            }
        }
        layoutNormalNote.setOnClickListener {
            activity?.run {
                supportFragmentManager?.commit {
                    setReorderingAllowed(true)
                    replace<NormalNoteFragment>(R.id.fragment_container)
                }
            }
        }
        layoutListNote.setOnClickListener {
            activity?.run {
                supportFragmentManager?.commit {
                    setReorderingAllowed(true)
                    replace<NoteListFragment>(R.id.fragment_container)
                }
            }
        }
        layoutTimetableNote.setOnClickListener {
            activity?.run {
                supportFragmentManager?.commit {
                    setReorderingAllowed(true)
                    replace<TimetableFragment>(R.id.fragment_container)
                }
            }
        }
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    private fun config() {
        (activity as MainActivity).setupDrawer(this)

        imgBack = rootView.findViewById(R.id.img_back)
        layoutNormalNote = rootView.findViewById(R.id.layout_normal_note)
        layoutListNote = rootView.findViewById(R.id.layout_list_note)
        layoutTimetableNote = rootView.findViewById(R.id.layout_timetable)
        Common.setLightTheme(activity, context)

    }
}
