/*
 * Shows background thumbnails from a list of BackgroundItem in a RecyclerView. Glide loads each
 * image from the app's assets, and items flagged isVip get a badge. A tap passes the tapped item
 * to eventThumbnailObject on the fragment held in Common.CURRENT_FRAGMENT.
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
import com.solladex.notebook.common.item.BackgroundItem
import com.solladex.notebook.listener.ClickThumbnailListener

import java.util.ArrayList

class BackgroundAdapter(
    val context: Context,
    private val listThumb: ArrayList<BackgroundItem>,
    val listener: ClickThumbnailListener
) : RecyclerView.Adapter<BackgroundAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgThumb: ImageView = itemView.findViewById(R.id.img_thumb)
        val imgVip: ImageView = itemView.findViewById(R.id.img_vip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_picture_thumb, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context).load("file:///android_asset/background_notelist/${listThumb[position].uriThumb}")
            .into(holder.imgThumb)
         // Both branches set visibility because holders are recycled. A holder that showed the
         // badge for a VIP item must hide it when it is rebound to a non-VIP one.
         if(listThumb[position].isVip)
             holder.imgVip.visibility = View.VISIBLE
        else
             holder.imgVip.visibility = View.GONE
        holder.imgThumb.setOnClickListener {
            // The !! means Common.CURRENT_FRAGMENT must be set whenever a thumbnail can be tapped;
            // a null value at tap time throws NullPointerException. The item is looked up by the
            // position captured at bind time.
            Common.CURRENT_FRAGMENT!!.eventThumbnailObject(listThumb[position])
        }
    }

    override fun getItemCount(): Int {
        return listThumb.size
    }

}
