/*
 * Lists the fonts in Common.LIST_FONTS, showing each entry's name rendered in that font. A tap
 * reports the row's index to an OnClickFontListener. The shared list supplies both the row count
 * and the row content, so it must not change between counting and binding without the adapter
 * being notified.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R
import com.solladex.notebook.common.Common

class FontsAdapter(val context: Context, val listener: OnClickFontListener) :
    RecyclerView.Adapter<FontsAdapter.ViewHolder>() {

    interface OnClickFontListener{
        fun onFontChange(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFont: TextView = itemView.findViewById(R.id.txt_font)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.item_font, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFont.text = Common.LIST_FONTS[position].fontName
        // Resources.getFont requires API level 26 or later. fontId must be a font resource id, or
        // getFont throws Resources.NotFoundException.
        holder.tvFont.typeface = context.resources.getFont(Common.LIST_FONTS[position].fontId)
        holder.tvFont.setOnClickListener {
            // The listener receives only the index captured at bind time, which points into
            // Common.LIST_FONTS.
            listener.onFontChange(position)
        }
    }

    override fun getItemCount(): Int {
        return Common.LIST_FONTS.size
    }
}
