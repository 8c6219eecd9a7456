/*
 * Shows a grid of background thumbnails for one category chosen by the ARG_POSITION argument, and
 * forwards taps to the fragment held in Common.CURRENT_FRAGMENT. onCreateView inflates the layout,
 * then config fills the list and builds the adapter and grid. The fragment passes itself to the
 * adapter as the click listener, so taps come back through onThumbnailClick.
 */
package com.solladex.notebook.ui.fragments.bts.background

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solladex.notebook.R
import com.solladex.notebook.adapter.BackgroundAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.listener.ClickThumbnailListener

class BackgroundPictureFragment : Fragment(), ClickThumbnailListener {
    private lateinit var rootView: View
    private lateinit var rvPicture: RecyclerView
    private lateinit var listThumb: ArrayList<BackgroundItem>
    private lateinit var thumbAdapter: BackgroundAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = layoutInflater.inflate(R.layout.fragment_background_picture, container, false)
        config()
        action()
        return rootView
    }

    private fun config() {
        rvPicture = rootView.findViewById(R.id.rlv_picture)
        listThumb = ArrayList()
        // ARG_POSITION is 1-based: position 1 reads Common.LIST_BACKGROUND[0]. With no arguments
        // or no key, the list stays empty and the grid shows nothing.
        arguments?.apply {
            if (!this.containsKey("ARG_POSITION")) {
                return@apply
            }

            val position = this.getInt("ARG_POSITION")
            listThumb.addAll(Common.LIST_BACKGROUND[position - 1])
        }

        // Without a context, no adapter or layout manager is set on the grid.
        context?.let { it ->
            thumbAdapter = BackgroundAdapter(it, listThumb, this)

            val displayMetrics = DisplayMetrics()

            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // Columns fit 88 dp cells into the screen width less 48 dp. For example, at density 3
            // a 1080 px width gives (1080 - 144) / 264, which is 3 columns after integer division.
            val spanCount =
                if (context != null) (width - Common.dpToPx(48f, it)) / Common.dpToPx(88f, it)
                else 4

            rvPicture.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
            rvPicture.adapter = thumbAdapter
        }
    }

    override fun onThumbnailClick(itemBackground: BackgroundItem?) {
        // A null item is ignored. Otherwise Common.CURRENT_FRAGMENT must already be set, because
        // the !! throws when it is null.
        itemBackground?.let { Common.CURRENT_FRAGMENT!!.eventThumbnailObject(it) }
    }

    private fun action() {

    }

}
