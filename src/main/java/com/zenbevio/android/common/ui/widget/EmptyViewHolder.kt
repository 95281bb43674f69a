/*
 * Wraps a list-item layout containing an EmptyView, so a RecyclerView adapter can show the
 * placeholder as a row.
 */
package com.zenbevio.android.common.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenbevio.android.common.R

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val emptyView: EmptyView = itemView.findViewById(R.id.empty_view)

    companion object {
        fun newInstance(parent: ViewGroup): EmptyViewHolder {
            // Passing false leaves attaching to RecyclerView, while parent still supplies layout
            // params.
            return EmptyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_view_list_item, parent, false)
            )
        }
    }

}
