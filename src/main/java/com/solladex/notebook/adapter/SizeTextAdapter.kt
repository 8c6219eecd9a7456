/*
 * Lists 40 text sizes from 6 to 45 sp, labelled with the sp string resource. A tap reports the
 * chosen size, not the row position, to OnClickChangeSizeListener.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R

class SizeTextAdapter(val context: Context, val listener: OnClickChangeSizeListener) :
    RecyclerView.Adapter<SizeTextAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false)
        return ViewHolder(view)
    }

    interface OnClickChangeSizeListener {
        fun onSizeChange(value: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label and the reported value share the same +6 offset: position 0 shows and reports
        // 6, and position 39 shows and reports 45.
        val font: String = (position + 6).toString() + " " + context.resources.getString(R.string.sp)
        holder.tvSize.text = font

        holder.tvSize.setOnClickListener {
            // The lambda captures this bind's position, which is fine here because the row count
            // never changes.
            listener.onSizeChange(position + 6)
        }
    }

    override fun getItemCount(): Int {
        return 40
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSize: TextView = itemView.findViewById(R.id.txt_font)
    }
}
