package com.valrotor.bbmap.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.view.SearchSugg

/**
 * Every row gets the same click listener, and the clicked item is read back from the row's view
 * tag.
 */
class SearchSuggAdapter(private val mContext: Context) : PagedListAdapter<SearchSugg, SearchSuggAdapter.SpotPredictionViewHolder>(DIFF_CALLBACK) {
    // --- SECTION: ITEM CLICKED LISTENERS --- START
    /**
     * Listener for handling user click actions
     */
    var onClickListener: ((SearchSugg) -> Unit)? = null

    /**
     * Internal click listener is basically to delegate click events to the client's
     */
    private val mInternalOnClickListener = View.OnClickListener { view ->
        val sugg = view.tag as SearchSugg
        // Clicks are dropped while no listener is assigned.
        onClickListener?.invoke(sugg)
    }
    // --- SECTION: ITEM CLICKED LISTENERS --- END

    override fun onCreateViewHolder(parent: ViewGroup, type: Int) = SpotPredictionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_result, parent, false)
    )

    override fun onBindViewHolder(holder: SpotPredictionViewHolder, position: Int) {
        // --- SECTION: ITEM BINDING --- START
        val sugg = getItem(position)
        // The internal listener casts this tag to SearchSugg, so it must be set on every bind
        // before a click can arrive.
        holder.itemView.tag = sugg  // which item to transfer when the item is clicked
        // set on click listener if needed
        holder.itemView.setOnClickListener(mInternalOnClickListener)

        // getItem returns null for placeholders, so the list must be built without placeholders or
        // this throws.
        holder.textViewTitle.text = sugg!!.title
        holder.textViewSubtitle.text = sugg.subtitle

        // set the suggestion's icon
        when {
            "search" == sugg.gtype -> {
                // The theme-less getDrawable(int) is deprecated but still returns the drawable.
                @Suppress("DEPRECATION")
                holder.imageViewIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_search))
            }
            else -> {
                @Suppress("DEPRECATION")
                holder.imageViewIcon.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_spots))
            }
        }
        // --- SECTION: ITEM BINDING --- END
    }

    // --- SECTION: CLASS CONSTANT VALUES --- START
    companion object {
        /**
         * Diff callback for comparing an old item against a new one in a row
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchSugg>() {
            // Because items are never considered the same, DiffUtil treats each row as removed and
            // re-inserted. Every new page list then rebinds all rows.
            override fun getChangePayload(oldItem: SearchSugg, newItem: SearchSugg) = Any()
            override fun areContentsTheSame(old: SearchSugg, sugg: SearchSugg) = false
            override fun areItemsTheSame(old: SearchSugg, sugg: SearchSugg) = false
        }
    }
    // --- SECTION: CLASS CONSTANT VALUES --- END

    class SpotPredictionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewIcon: ImageView = itemView.findViewById<View>(android.R.id.icon) as ImageView
        val textViewTitle: TextView = itemView.findViewById<View>(android.R.id.text1) as TextView
        val textViewSubtitle: TextView = itemView.findViewById<View>(android.R.id.text2) as TextView
    }
}
