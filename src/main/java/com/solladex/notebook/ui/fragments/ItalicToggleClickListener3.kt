/*
 * Toggles italic on the fragment's note text, like the bold toggle but leaving noteStatus and the
 * save icon untouched. A click closes the popup, flips the shared italic flag, and sets tvNote's
 * typeface from the new italic state plus the current bold flag, so the two flags choose one of
 * four Roboto fonts. The italic icon is tinted colorPrimary when on and black86 when off.
 */
package com.solladex.notebook.ui.fragments

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.solladex.notebook.R

/*
* italic toggle
* */
internal class ItalicToggleClickListener3(private val fragment: NormalNoteFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.popupWindow.dismiss()

        // Only 1 means on: italic=1 with bold=0 loads roboto_regular and sets italic to 0, while
        // any other italic value sets 1.
        if (fragment.italic == 1) {
            val typeface =
                if (fragment.bold == 1) fragment.context!!.resources.getFont(R.font.roboto_bold) else fragment.context!!.resources.getFont(
                    R.font.roboto_regular
                )
            fragment.tvNote.typeface = typeface
            fragment.italic = 0
            fragment.context?.let {
                ImageViewCompat.setImageTintList(
                    fragment.imgItalic,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.black86))
                )
            }
        } else {
            val typeface =
                if (fragment.bold == 1) fragment.context!!.resources.getFont(R.font.roboto_bold_italic) else fragment.context!!.resources.getFont(
                    R.font.roboto_italic
                )
            fragment.tvNote.typeface = typeface
            fragment.italic = 1
            fragment.context?.let {
                ImageViewCompat.setImageTintList(
                    fragment.imgItalic,
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.colorPrimary))
                )
            }
        }
    }
}
