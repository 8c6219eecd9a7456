/*
 * Offers 36 size labels from 4sp to 39sp in a RecyclerView. All rows share one click listener,
 * which hands the clicked row view to callback.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R

class PickerAdapter: RecyclerView.Adapter<PickerAdapter.PickerItemViewHolder>() {

    private var ctx: Context? = null

    /**
     * Set on each row view when it is created, not on every bind; the click is dropped while
     * callback is null.
     */
    val clickListener: View.OnClickListener = View.OnClickListener { v ->
        if (v != null) {
            callback?.onItemClicked(v)
        }
    }

    /**
     * Receives the row view, not a position or size value.
     */
    var callback: Callback? = null

    /**
     * ViewHolder object
     */
    class PickerItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.txt_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerItemViewHolder {
        ctx = parent.context
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_text_size, parent, false)
        rootView.setOnClickListener(clickListener)
        return PickerItemViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: PickerItemViewHolder, position: Int) {
        // Position 0 reads "4sp" and the last, position 35, reads "39sp".
        holder.tvItem.text = (position + 4).toString() + "sp"
    }

    override fun getItemCount(): Int = 36

    interface Callback {
        fun onItemClicked(view: View)
    }
}
