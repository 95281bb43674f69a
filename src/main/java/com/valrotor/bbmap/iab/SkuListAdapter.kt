/*
 * Binds product details into SkuViewHolder rows and marks items already bought. Each bind fills
 * the row from its SkuDetails and attaches the base adapter's click listener to the button, tagged
 * with those details. The price label becomes the donated text when IabHelper accepts a purchase
 * result for that product id.
 */
package com.valrotor.bbmap.iab

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.android.billingclient.api.SkuDetails
import com.valrotor.bbmap.R
import com.valrotor.bbmap.ui.widget.EnhancedRecyclerAdapter

class SkuListAdapter(val iapHelper: IabHelper) : EnhancedRecyclerAdapter<SkuDetails>() {
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SkuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sku_list_item, parent, false))
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other types are left untouched.
        if (holder is SkuViewHolder){
            holder.run {
                val context = itemView.context
                val resources = context.resources

                val sku = getData(position)
                bind(sku)
                actionButton.run {
                    tag = sku
                    setOnClickListener(mOnClickListener)
                }

                // Holders are reused, so bind restores the price first and this overrides it only
                // for bought items.
                if (IabHelper.isPurchaseResultValid(context,sku.sku)){
                    actionButton.text = resources.getString(R.string.donated)
                }
            }
        }
    }
}
