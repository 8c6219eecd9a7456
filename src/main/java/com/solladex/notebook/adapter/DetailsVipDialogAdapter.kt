/*
 * Shows the same four VIP feature entries as a fixed list for use in a dialog. Positions 0 to 3
 * each map to one description string and one drawable, rescaled through Common.resizeImage with
 * the widthScreen given at construction. Rows are inflated from the item_vip_detail_dialog layout
 * using the adapter's context. The constant count of 4 must match the four bind branches.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solladex.notebook.R
import com.solladex.notebook.common.Common

class DetailsVipDialogAdapter(val context: Context?, val widthScreen: Int) :
    RecyclerView.Adapter<DetailsVipDialogAdapter.ViewHolder>() {
    var callback: PickerAdapter.Callback? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgDetails: ImageView = itemView.findViewById(R.id.img_details_vip)
        val tvDetails: TextView = itemView.findViewById(R.id.txt_details_vip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_vip_detail_dialog,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null context nothing is bound. A fresh holder stays as inflated, and a recycled
        // one keeps the text and image of its previous row.
        context?.let { context ->
            when (position) {
                0 -> {
                    holder.tvDetails.text = context.getString(R.string.desAdPicture)
                    // Common.resizeImage is called on every bind with widthScreen, and no result
                    // is cached. Rebinding a row therefore repeats the decode and scale work.
                    holder.imgDetails.setImageBitmap(
                        Common.resizeImage(
                            context,
                            widthScreen,
                            R.drawable.ad_picture_vip
                        )
                    )
                }
                1 -> {
                    holder.tvDetails.text = context.getString(R.string.desLock)
                    holder.imgDetails.setImageBitmap(
                        Common.resizeImage(
                            context,
                            widthScreen,
                            R.drawable.ad_lock_note
                        )
                    )
                }
                2 -> {
                    holder.tvDetails.text = context.getString(R.string.desSync)
                    holder.imgDetails.setImageBitmap(
                        Common.resizeImage(
                            context,
                            widthScreen,
                            R.drawable.ad_save_cloud
                        )
                    )
                }
                3 -> {
                    holder.tvDetails.text = context.getString(R.string.desRemoveAds)
                    holder.imgDetails.setImageBitmap(
                        Common.resizeImage(
                            context,
                            widthScreen,
                            R.drawable.ad_no_ads
                        )
                    )
                }

            }
        }
    }

    /**
     * This fixed count is what keeps bind positions within the 0..3 range handled above. Adding an
     * entry means changing both this value and the when block.
     */
    override fun getItemCount(): Int {
        return 4
    }
}
