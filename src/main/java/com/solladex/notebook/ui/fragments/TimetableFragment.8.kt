package com.solladex.notebook.ui.fragments

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R
import com.solladex.notebook.adapter.TimetableAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.common.Exiting

class TimetableFragment : BaseFragment(),
    TimetableAdapter.ClickItemTimetableListener,
    Exiting.ClickExitListener {

    /**
     * Starts true, so the light colours are the default. setModeTheme reads only this flag to
     * choose a branch.
     */
    private var lightMode: Boolean = true

    // Applies the light or dark colours to the screen's icons, title and backgrounds.
    private fun setModeTheme() {
        if (lightMode) {
            // The bulb icon is swapped before the context check, so it changes even when the
            // fragment has no context, while the tints and colours below stay as they were.
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb_outline)
            // Every colour lookup needs a context, so this whole block is skipped when the
            // fragment has none.
            context?.let { context ->
                rootView.findViewById<ImageView>(R.id.img_back)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_light)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.black86
                                )
                            )
                        )
                    }
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(context, R.color.black86))
                rootView.findViewById<CoordinatorLayout>(R.id.layout_table)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundMain))
                // The nullable cast passes a missing activity on as null instead of throwing.
                Common.setLightTheme(activity as Activity?, context)
                rootView.findViewById<View>(R.id.view_bg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundMain))
            }
        } else {
            // Dark mode shows the filled bulb and light mode the outline one.
            rootView.findViewById<ImageView>(R.id.img_light).setImageResource(R.drawable.ic_lightbulb)
            // This mirrors the light branch, with white in place of black86 and backgroundNight in
            // place of backgroundMain. Both branches must touch the same views, or switching back
            // leaves some colours from the other mode.
            context?.let { context ->
                rootView.findViewById<ImageView>(R.id.img_back)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_light)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<ImageView>(R.id.img_manual)
                    .let { imageView ->
                        ImageViewCompat.setImageTintList(
                            imageView,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        )
                    }
                rootView.findViewById<TextView>(R.id.txt_title)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                // The coordinator layout and view_bg always get the same background colour,
                // matching the pair set in the light branch.
                rootView.findViewById<CoordinatorLayout>(R.id.layout_table)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundNight))
                rootView.findViewById<View>(R.id.view_bg)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundNight))
                Common.setDarkTheme(activity as Activity?, context)
            }
        }
    }
}
