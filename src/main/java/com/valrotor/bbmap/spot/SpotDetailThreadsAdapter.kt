/*
 * Shows a spot's detail screen as one paged list that mixes a header, thread rows, ad slots and an
 * empty-state row. Items are held as Any and told apart by their runtime type. getItemViewType
 * picks a layout for each item, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it, routing clicks to the constructor lambdas. submitList hooks a paging
 * callback onto each new list, so ad placeholders start loading their ads as they are inserted.
 * The ad tasks behind those placeholders come from one shared AdViewRecycler.
 */
package com.valrotor.bbmap.spot

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.fenrovo.model.AdType
import com.fenrovo.model.ThreadSummary
import com.fenrovo.util.ContextUtils
import com.zenbevio.android.common.ui.ads.AdContainerViewHolder as AdViewHolder
import com.zenbevio.android.common.ui.ads.AdViewRecycler
import com.zenbevio.android.common.ui.widget.EmptyViewHolder

typealias OnThreadClickListener = (ThreadSummary) -> Unit
typealias OnEditNoteClickListener = (SpotsEntity) -> Unit

/**
 * The context is used only to build the ad recycler; holders use their parent's context.
 */
class SpotDetailThreadsAdapter(
    context: Context,
    private val onSaveButtonClickListener: (View, SpotWithMeta) -> Unit,
    private val onThreadClickListener: OnThreadClickListener,
    private val onEditNoteClickListener: OnEditNoteClickListener,
    private val onPinSpotButtonClickListener: (View, SpotWithMeta) -> Unit,
    private val onGazetteerClick: (SearchSugg) -> Unit,
    private val onThreadTypeClickListener: (String) -> Unit,
    private val onReconnectClick: () -> Unit
) :
    PagedListAdapter<Any, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Every ad task in submitList is obtained here, and setKeyword forwards the keyword to it.
     */
    private val mAdViewRecycler: AdViewRecycler = AdViewRecycler(context)
    private var mMarkedAsReadyForRefreshingAds = false
    /**
     * This field is replaced on each non-null submitList, so only the newest list's callback stays
     * strongly referenced.
     */
    private var adCallback: PagedList.Callback? = null

    fun setKeyword(keyword: String?) {
        mAdViewRecycler.setKeyword(keyword)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is ThreadSummary) {
            // A row with prefix "AD" and ad_type 106 uses the detail ad layout; any other "AD" row
            // uses list_item_ad.
            if ("AD" == item.prefix) when (item.ad_type) {
                106 -> VIEW_TYPE_AD_AFS
                else -> VIEW_TYPE_AD
            } else {
                VIEW_TYPE_DATA
            }
        } else {
            if (item is SpotThreadListDataSource.Empty) {
                VIEW_TYPE_EMPTY
            } else {
                VIEW_TYPE_HEADER
            }
        }
    }

    fun setNeedsRefreshAds() {
        mMarkedAsReadyForRefreshingAds = true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_AD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_ad, parent, false)
            AdViewHolder(view)
        } else if (viewType == VIEW_TYPE_AD_AFS) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_detail_ad, parent, false)
            AdViewHolder(view)
        } else if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_spot_detail, parent, false)
            SpotDetailHeaderViewHolder(view, onSaveButtonClickListener, onEditNoteClickListener,
                onPinSpotButtonClickListener, onGazetteerClick, onThreadTypeClickListener)
        } else if (viewType == VIEW_TYPE_EMPTY) {
            EmptyViewHolder.newInstance(parent)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_spot_thread, parent, false)
            SpotThreadViewHolder(view, onThreadClickListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = getItem(position)
        if (item is ThreadSummary) {
            // Both the holder class and the item class are checked, so a mismatched pair is
            // skipped instead of cast.
            if (holder is SpotThreadViewHolder) {
                holder.bind(item)
            } else if (holder is AdViewHolder) {
                // If no ad task was created for this row yet, the container is left as it is.
                item.adTask?.setAdContainer(holder.adContainer)
            }
        } else if (item is SpotThreadListDataSource.SpotHeader) {
            (holder as? SpotDetailHeaderViewHolder)?.bind(item.spot, item.type)
        } else if (holder is EmptyViewHolder && item is SpotThreadListDataSource.Empty) {
            holder.emptyView.iconResId = -1

            if (item.online) {
                val missingPlaceId = item.spot.place_id.isNullOrBlank()
                // When IS_CHS is set or place_id is null or blank, only the plain empty message is
                // shown and the button is disabled.
                if (ContextUtils.IS_CHS || missingPlaceId) {
                    holder.emptyView.text = context.getString(R.string.empty_threads)
                    holder.emptyView.actionButtonEnabled = false
                } else {
                    holder.emptyView.actionButton.text = context.getString(R.string.launch_gmap)
                    holder.emptyView.actionButtonEnabled = true
                    holder.emptyView.text = context.getString(R.string.launch_gmap_to_readmore)
                    holder.emptyView.actionButton.setOnClickListener {
                        val url = buildString {
                            append("https://www.google.com/maps/place/?q=place_id:")
                            append(item.spot.place_id)
                        }
                        ContextUtils.createChromeCustomTabsIntent(context, Uri.parse(url)).also {
                            context.startActivity(it)
                        }
                    }
                }
            } else {
                holder.emptyView.actionButton.text = context.getString(R.string.attempt_to_connect)
                holder.emptyView.actionButtonEnabled = true
                holder.emptyView.text = context.getString(R.string.empty_no_network)
                // The button only forwards to onReconnectClick; the adapter does not reload
                // anything itself.
                holder.emptyView.actionButton.setOnClickListener {
                    onReconnectClick()
                }
            }
        }
    }

    override fun submitList(pagedList: PagedList<Any>?) {
        pagedList?.apply {
            // The callback is held weakly, so it does not keep a replaced list alive; the adapter
            // keeps it in adCallback for as long as the list is shown.
            addWeakCallback(emptyList(), object: PagedList.Callback() {
                override fun onInserted(position: Int, count: Int) {
                    // For example, position 10 and count 3 scan indices 10, 11 and 12.
                    val endIndex = position + count
                    // Start loading ads for newly inserted ad placeholders
                    for (i in position until endIndex) {
                        this@apply[i].apply {
                            if (this is ThreadSummary) {
                                // The null check keeps a row from getting a second task if it is
                                // reported again. A null ad_id is passed as an empty string.
                                if (this.prefix == "AD" && this.adTask == null) {
                                    this.adTask = mAdViewRecycler.obtainAdTask(AdType.toNewAdType(this.ad_type), this.ad_id ?: "", this.ad_refresh_rate)
                                    this.adTask?.run()
                                }
                            }
                        }
                    }
                }

                // Changes and removals are ignored, and tasks already set on items stay attached.
                override fun onChanged(position: Int, count: Int) {

                }

                override fun onRemoved(position: Int, count: Int) {

                }
            }.also { adCallback = it })
        }
        // The callback is registered before the list is handed to the base adapter. A null list
        // skips registration and leaves the old adCallback in place.
        super.submitList(pagedList)
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_DATA = 2
        private const val VIEW_TYPE_AD = 3
        private const val VIEW_TYPE_AD_AFS = 4
        private const val VIEW_TYPE_EMPTY = 5

        private val DIFF_CALLBACK: DiffUtil.ItemCallback<Any> = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Items of the same class count as the same item, so two thread summaries always
                // match regardless of content.
                return oldItem::class == newItem::class
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                // This always returns false, so every matched item is rebound on each diff. The
                // non-null payload below lets RecyclerView rebind the existing holder instead of
                // running the default change animation.
                return false
            }

            override fun getChangePayload(oldItem: Any, newItem: Any): Any? {
                return Any()
            }
        }
    }
}
