/*
 * Feeds paged offline map entities into MapListItemViewHolder rows and routes row and menu clicks
 * to a single listener. onBindViewHolder stores the entity as the tag of the row and of its menu
 * button. Two shared click listeners read the entity back from that tag, so each click reports the
 * entity most recently bound to that view. The diff callback matches items by code and treats
 * every matched pair as changed.
 */
package com.valrotor.bbmap.offlinemaps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.offline.MapListItemViewHolder

class OfflineMapsAdapter : PagedListAdapter<OfflineMapEntity, MapListItemViewHolder>(DIFF_CALLBACK) {

    private var mListener: OnOfflineMapClickListener? = null

    interface OnOfflineMapClickListener {
        fun onMenuButtonClick(view: View, offlineMap: OfflineMapEntity)
        fun onClickOfflineMap(view: View, offlineMap: OfflineMapEntity)
    }

    private val mOnMapClickListener = object: View.OnClickListener {
        override fun onClick(v: View) {
            // The tag is set in onBindViewHolder before this listener is attached, so the cast
            // finds the bound entity.
            val map = v.tag as OfflineMapEntity
            mListener?.onClickOfflineMap(v, map)
        }
    }

    private val mOnMenuClickListener = object: View.OnClickListener {
        override fun onClick(v: View) {
            val map = v.tag as OfflineMapEntity
            mListener?.onMenuButtonClick(v, map)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapListItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MapListItemViewHolder(inflater.inflate(R.layout.list_item_offline_map, parent, false))
    }

    override fun onBindViewHolder(holder: MapListItemViewHolder, position: Int) {
        val offlineMap = getItem(position)
        // When getItem returns null, nothing is bound and no tag or click listener is set for that
        // position.
        if (offlineMap != null) {
            holder.setOfflineMap(offlineMap)
            holder.mButtonMore.tag = offlineMap
            holder.mButtonMore.setOnClickListener(mOnMenuClickListener)
            holder.itemView.tag = offlineMap
            holder.itemView.setOnClickListener(mOnMapClickListener)
        }
    }

    /**
     * Stores the one listener that receives both menu clicks and row clicks; passing null stops
     * both.
     */
    fun setOnMenuClickListener(listener: OnOfflineMapClickListener?) {
        mListener =listener
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<OfflineMapEntity>() {
            // Items are identified by their code.
            override fun areItemsTheSame(old: OfflineMapEntity, new: OfflineMapEntity) = old.code == new.code

            // Returning false makes every item with the same code count as changed, so it is
            // rebound on each new list. The non-null payload below marks that change as a partial
            // update, so the existing holder is reused.
            override fun areContentsTheSame(old: OfflineMapEntity, new: OfflineMapEntity) = false

            override fun getChangePayload(oldItem: OfflineMapEntity, newItem: OfflineMapEntity) = Any()
        }
    }
}
