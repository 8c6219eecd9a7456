/*
 * Shows an array of strings, one per row, and forwards clicks on any row to an optional Callback.
 * The callback receives the clicked View rather than a position or value, so the receiver must
 * derive which entry was chosen from that view.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R

class CountColumnRowTableAdapter(val list: Array<String>) :
    RecyclerView.Adapter<CountColumnRowTableAdapter.ViewHolder>() {

    private var ctx: Context? = null
    var callback: Callback? = null

    interface Callback {
        fun onItemClicked(view: View): Unit
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvItem: TextView = itemView.findViewById(R.id.txt_number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        ctx = parent.context
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rlv_set_size_table, parent, false)
        // One shared listener is attached when each view is created, not on every bind. callback
        // is read at click time, so it can be assigned after the rows already exist.
        v.setOnClickListener(clickListener)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: CountColumnRowTableAdapter.ViewHolder, position: Int) {
        holder.tvItem.text = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * This initializer runs during construction, before any view holder is created, so
     * onCreateViewHolder never sees a null listener. A null callback makes clicks do nothing.
     */
    val clickListener = View.OnClickListener {
        if (it != null) callback?.onItemClicked(it)
    }

}
