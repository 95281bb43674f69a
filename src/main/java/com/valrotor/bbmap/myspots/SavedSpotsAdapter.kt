/*
 * Binds paged SpotWithMeta rows to SpotViewHolder views, giving each holder the click callbacks
 * for the row and for its save button.
 */
package com.valrotor.bbmap.myspots

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.spot.SpotViewHolder

class SavedSpotsAdapter(
    private val onSpotClickListener: (SpotWithMeta) -> Unit,
    private val onSaveSpotButtonClickListener: (View, SpotWithMeta) -> Unit
) : PagedListAdapter<SpotWithMeta, SpotViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Both checks use full equality, so any changed field makes DiffUtil treat the row as a
         * different item and remove the old row and insert the new one, rather than rebinding it
         * in place.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SpotWithMeta>() {

            override fun areItemsTheSame(
                old: SpotWithMeta,
                new: SpotWithMeta
            ) =
                old == new

            override fun areContentsTheSame(
                old: SpotWithMeta,
                new: SpotWithMeta
            ) = old == new
        }
    }

    // Inflates list_item_spot and wraps it in a SpotViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_spot, parent, false)
        return SpotViewHolder(view, onSpotClickListener, onSaveSpotButtonClickListener)
    }

    override fun onBindViewHolder(holder: SpotViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet, and in that case the
        // holder is left as it was.
        getItem(position)?.run {
            holder.setSpot(this, null, null)
        }
    }
}
