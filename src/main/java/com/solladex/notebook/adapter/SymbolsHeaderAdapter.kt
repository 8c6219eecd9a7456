/*
 * Shows one image row for each entry of Common.LIST_SYMBOL and highlights the row at
 * positionSelected. Taps report the row's position through ClickSymbolListener. After changing
 * positionSelected, the caller must have rows rebound, because this adapter does not refresh
 * itself.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

class SymbolsHeaderAdapter(
    val context: Context,
    var positionSelected: Int,
    val listener: ClickSymbolListener
) :
    RecyclerView.Adapter<SymbolsHeaderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_sysbol, parent, false)
        return ViewHolder(view)
    }

    interface ClickSymbolListener {
        fun onClickSymbol(position: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context)
            .load("file:///android_asset/symbols/" + Common.LIST_SYMBOL[position])
            .into(holder.imgSymbol)

        holder.imgSymbol.setOnClickListener {
            listener.onClickSymbol(position)
        }

        // The else branch clears the background, so a recycled view does not keep an earlier
        // highlight.
        if (position == positionSelected) {
            holder.imgSymbol.setBackgroundResource(R.drawable.bg_selected_theme)
        } else {
            holder.imgSymbol.setBackgroundResource(0)
        }
    }

    override fun getItemCount(): Int {
        // The row count follows Common.LIST_SYMBOL, so index positionSelected matches the same
        // entry used in onBindViewHolder.
        return Common.LIST_SYMBOL.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgSymbol: ImageView = itemView.findViewById(R.id.img_symbol)
    }
}
