/*
 * Shows each billing SKU in listPackage as a card with its tier name, promo labels, store price
 * and an action button. Labels come from matching the SKU id against four package ids. The button
 * reads using, upgrade, downgrade or get now, found by comparing the card's SKU with the first SKU
 * of purchaseUsing. Tapping a card passes its SkuDetails and view to ClickInfoPremiumListener, or
 * calls onClickFailed when that entry is null. Holders are recycled, so every branch sets the
 * button's text, colors and background again.
 */
package com.solladex.notebook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.solladex.notebook.R

/**
 * When context is null, every string lookup yields null text and the text color changes are
 * skipped.
 */
class InfoPremiumAdapter(
    val context: Context?,
    var listener: ClickInfoPremiumListener,
    var widthItem: Int,
    val listPackage: ArrayList<SkuDetails?>,
    var purchaseUsing: Purchase?
) :
    RecyclerView.Adapter<InfoPremiumAdapter.ViewHolder>() {

    /**
     * Receives the tapped package with its card view, or a failure call when the entry at that
     * position is null.
     */
    interface ClickInfoPremiumListener {
        fun onClickInfo(skuDetails: SkuDetails, view: View)
        fun onClickFailed()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNamePackage: TextView = itemView.findViewById(R.id.txt_package_name)
        val tvPricePackage: TextView = itemView.findViewById(R.id.txt_price)
        val tvInfoPremium: TextView = itemView.findViewById(R.id.txt_info_package)
        val tvSale: TextView = itemView.findViewById(R.id.txt_sale)
        val tvGetNow: TextView = itemView.findViewById(R.id.txt_get_now)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_info_premium, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The card height is 1.3 times its width; for example widthItem 300 gives a 300 by 390
        // card, replacing the params the inflater supplied.
        holder.itemView.layoutParams = RelativeLayout.LayoutParams(
            widthItem,
            (widthItem * 1.3).toInt()
        )

        // A null entry skips all text and button setup for this card.
        listPackage[position]?.apply {
            // set name
            when (sku) {
                "sticky_notes_monthly_package" -> {
                    holder.tvNamePackage.text = context?.getString(R.string.monthly)
                    holder.tvInfoPremium.text = ""
                    holder.tvSale.text = ""
                }

                "sticky_notes_3_months_package" -> {
                    holder.tvNamePackage.text = context?.getString(R.string.threeMonths)
                    holder.tvInfoPremium.text = ""
                    // The savings percentages are fixed in code, not derived from the SKU prices.
                    holder.tvSale.text = "${context?.getString(R.string.savePrice)} 15%"
                }

                "sticky_notes_yearly" -> {
                    holder.tvNamePackage.text = context?.getString(R.string.yearly)
                    holder.tvInfoPremium.text = context?.getString(R.string.mostPopular)
                    holder.tvSale.text = "${context?.getString(R.string.savePrice)} 25%"
                }

                "sticky_notes_permanent" -> {
                    holder.tvNamePackage.text = context?.getString(R.string.lifetime)
                    holder.tvInfoPremium.text = context?.getString(R.string.mostValuable)
                    holder.tvSale.text = context?.getString(R.string.saleLifetime)
                }
            }

            // set price
            holder.tvPricePackage.text = price

            //set text getnow
            holder.tvGetNow.visibility = View.VISIBLE
            // Visibility is restored above because the lifetime branch hides the button on a
            // holder that may be reused for another row.
            purchaseUsing?.let { purchase ->
                if (sku == purchase.skus[0]) {
                    holder.tvGetNow.text = context?.getString(R.string.using)
                    if (context != null) {
                        holder.tvGetNow.setTextColor(context.getColor(R.color.colorPrimary))
                    }
                    holder.tvGetNow.setBackgroundResource(R.drawable.using_background_premium)
                } else {
                    // Tiers rank monthly, three months, yearly, lifetime; for example with yearly
                    // owned, the monthly and three-month cards read downgrade and the lifetime
                    // card reads upgrade.
                    when (purchase.skus[0]) {
                        "sticky_notes_monthly_package" -> {
                            holder.tvGetNow.text =
                                context?.getString(R.string.upgrade)
                        }

                        "sticky_notes_3_months_package" -> {
                            if (sku == "sticky_notes_monthly_package") {
                                holder.tvGetNow.text =
                                    context?.getString(R.string.downgrade)
                            } else {
                                holder.tvGetNow.text =
                                    context?.getString(R.string.upgrade)
                            }
                        }

                        "sticky_notes_yearly" -> {
                            if (sku == "sticky_notes_permanent") {
                                holder.tvGetNow.text =
                                    context?.getString(R.string.upgrade)
                            } else {
                                holder.tvGetNow.text =
                                    context?.getString(R.string.downgrade)
                            }

                        }

                        "sticky_notes_permanent" -> {
                            // No tier ranks above lifetime, so the other cards hide the button;
                            // INVISIBLE keeps its space in the layout.
                            holder.tvGetNow.visibility = View.INVISIBLE
                        }
                    }

                    // Background and white text undo the highlight that the using branch may have
                    // left on a recycled holder.
                    holder.tvGetNow.setBackgroundResource(R.drawable.background_premium_button)
                    if (context != null) {
                        holder.tvGetNow.setTextColor(context.getColor(R.color.white))
                    }
                }
            } ?: run {
                // in case purchaseUsing == null
                holder.tvGetNow.text = context?.getString(R.string.getNow)
                holder.tvGetNow.setBackgroundResource(R.drawable.background_premium_button)
                if (context != null) {
                    holder.tvGetNow.setTextColor(context.getColor(R.color.white))
                }
            }
        }

        holder.itemView.setOnClickListener {
            // apply returns its receiver, so the run block executes only when the entry at this
            // position is null.
            listPackage[position].apply {
                this?.let {
                    listener.onClickInfo(this, holder.itemView)
                }
            } ?: run{
                listener.onClickFailed()
            }
        }
    }

    override fun getItemCount(): Int {
        return listPackage.size
    }


}
