/*
 * Renders one swatch per entry in Common.LIST_COLOR_MATERIAL and reports taps by position through
 * ClickColorListener. colorSelected holds the index of the highlighted swatch, which is drawn with
 * an outlined GradientDrawable while the others get a plain fill.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R
import com.solladex.notebook.common.Common

class MaterialColorAdapter(val context: Context, var colorSelected: Int,
    private val listener: ClickColorListener): RecyclerView.Adapter<MaterialColorAdapter.ViewHolder>() {

    interface ClickColorListener{
        fun onColorClick(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView.findViewById<View>(R.id.view_color)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
        val view =  LayoutInflater.from(context).inflate(R.layout.item_color, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The selected swatch gets a 2 pixel black stroke around its fill color; other swatches
        // get no outline.
        if(position == colorSelected) {
            val background = GradientDrawable()
            background.setStroke(2, Color.parseColor("#FF000000"))
            background.shape = GradientDrawable.RECTANGLE
            // Color.parseColor throws IllegalArgumentException for any entry it cannot parse.
            background.setColor(Color.parseColor(Common.LIST_COLOR_MATERIAL[position]))
            holder.view.background = background
        } else {
            holder.view.setBackgroundColor(Color.parseColor(Common.LIST_COLOR_MATERIAL[position]))
        }

        holder.view.setOnClickListener {
            listener.onColorClick(position)
        }
    }

    /**
     * The count equals the color list size, so every bound position indexes a valid entry.
     */
    override fun getItemCount(): Int {
        return Common.LIST_COLOR_MATERIAL.size
    }
}
