/*
 * Toggles bold on the fragment's note text. A click closes the popup, moves the static noteStatus
 * from 3 to 2, and tints the save icon black86. It then flips the shared bold flag and picks
 * tvNote's typeface from the new bold state plus the current italic flag, so the two flags
 * together select one of four Roboto fonts. The bold icon tint follows the flag.
 */
package com.solladex.notebook.ui.fragments

import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R

/**
 * Resources.getFont requires API 26, hence the annotation on both the class and onClick.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class BoldToggleClickListener(private val fragment: NormalNoteFragment) : View.OnClickListener {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onClick(view: View) {
        fragment.popupWindow.dismiss()
        if (NormalNoteFragment.noteStatus == 3) {
            NormalNoteFragment.noteStatus = 2
        }
        fragment.context?.let {
            ImageViewCompat.setImageTintList(
                fragment.imgSave,
                ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
            )
        }
        // Only 1 means on: bold=1 with italic=1 loads roboto_italic and sets bold to 0, while any
        // other bold value loads a bold font and sets 1.
        if (fragment.bold == 1) {
            val typeface =
                if (fragment.italic == 1) fragment.context!!.resources.getFont(R.font.roboto_italic) else fragment.context!!.resources.getFont(
                    R.font.roboto_regular
                )
            fragment.tvNote.typeface = typeface
            fragment.bold = 0
            fragment.context?.let {
                ImageViewCompat.setImageTintList(
                    fragment.imgBold,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        } else {
            val typeface =
                if (fragment.italic == 1) fragment.context!!.resources.getFont(R.font.roboto_bold_italic) else fragment.context!!.resources.getFont(
                    R.font.roboto_bold
                )
            fragment.tvNote.typeface = typeface
            fragment.bold = 1
            fragment.context?.let {
                ImageViewCompat.setImageTintList(
                    fragment.imgBold,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
        }
    }
}
