/*
 * Lists the note-list background thumbnails named in Common.LIST_BACKGROUND_NOTE_LIST, loading
 * each from the background_notelist/thumb asset folder. It highlights the row whose index equals
 * itemSelected. A tap reports the row's index to the listener. The adapter never changes
 * itemSelected itself, so the owner has to update it and rebind the rows for the highlight to
 * move.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solladex.notebook.R
import com.solladex.notebook.common.Common

class BackgroundNoteListAdapter(val context: Context, var itemSelected: Int, val listener: ClickItemBackgroundNoteListListener): RecyclerView.Adapter<BackgroundNoteListAdapter.ViewHolderBackground>() {

    /**
     * Receives the adapter position of the tapped row, which is also the index into
     * Common.LIST_BACKGROUND_NOTE_LIST.
     */
    interface ClickItemBackgroundNoteListListener{
        fun onItemBackgroundClick(position: Int)
    }

    class ViewHolderBackground(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgBg: ImageView
        val layout: RelativeLayout

        init {
            imgBg = itemView.findViewById(R.id.img_bg)
            layout = itemView.findViewById(R.id.layout_theme)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBackground {
        return ViewHolderBackground(
            LayoutInflater.from(context).inflate(
                R.layout.item_background_note_list,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // The count is read from the shared Common list on each call, so changes to that list only
        // appear after this adapter is notified.
        return Common.LIST_BACKGROUND_NOTE_LIST.size
    }

    override fun onBindViewHolder(holder: ViewHolderBackground, position: Int) {
        Glide.with(context)
            .load("file:///android_asset/background_notelist/thumb/" + Common.LIST_BACKGROUND_NOTE_LIST[position])
            .into(holder.imgBg)
        holder.layout.setOnClickListener {
            // The position is the one captured when this holder was bound. If items move without a
            // rebind, the reported index can be stale.
            listener.onItemBackgroundClick(position)
        }
        // Setting the background resource to 0 clears the highlight left on recycled rows. For
        // example, with itemSelected = 2, only the row at index 2 gets bg_selected_theme.
        if (position == itemSelected)
            holder.layout.setBackgroundResource(R.drawable.bg_selected_theme)
        else
            holder.layout.setBackgroundResource(0)
    }
}
