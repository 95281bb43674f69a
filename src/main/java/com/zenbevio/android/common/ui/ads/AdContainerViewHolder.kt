/*
 * Wraps a recycler row view and looks up its ad container once, when the holder is built.
 */
package com.zenbevio.android.common.ui.ads

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbevio.android.common.R

class AdContainerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null if the row's layout has no ad_container view.
     */
    val adContainer: ViewGroup? = itemView.findViewById(R.id.ad_container)
}
