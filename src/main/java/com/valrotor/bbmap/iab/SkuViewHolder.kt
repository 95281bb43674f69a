/*
 * Holds one product row's title, summary and action button, looked up once per holder, and fills
 * them from a SkuDetails.
 */
package com.valrotor.bbmap.iab

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.valrotor.bbmap.R

class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findViewById(R.id.title)
    val summaryTextView: TextView = itemView.findViewById(R.id.summary)
    val actionButton: Button = itemView.findViewById(R.id.action_button)

    fun bind(sku: SkuDetails) {
        titleTextView.text = sku.title
        // Description, subscription period and introductory price period are joined with single
        // spaces.
        summaryTextView.text = sku.description + " " + sku.subscriptionPeriod + " " + sku.introductoryPricePeriod
        // The adapter may later replace this price label.
        actionButton.text = sku.price
    }

}
