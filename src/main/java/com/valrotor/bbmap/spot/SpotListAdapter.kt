/*
 * Shows a paged list of spots in which some rows are ads, picking an ad layout or a spot layout
 * from each item's type. When a list is submitted, the ad tasks of the previous list are handed
 * back to the shared ad recycler first. Then a callback is registered so that ad rows inserted
 * into the new list get a task that starts at once and is tracked in adTasks. Binding gives an ad
 * task its row's container, or passes a spot with myLocation and pinnedSpot to its holder.
 */
package com.valrotor.bbmap.spot

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.fenrovo.android.models.SpotType
import com.fenrovo.model.AdType
import com.google.android.gms.maps.model.LatLng
import com.zenbevio.android.common.ui.ads.AdContainerViewHolder as AdViewHolder
import com.zenbevio.android.common.ui.ads.AdViewRecycler
import com.zenbevio.android.common.ui.ads.LoadAdTask
import kotlin.properties.Delegates

class SpotListAdapter(
    val context: Context,
    private val onSpotClickListener: (spot: SpotWithMeta) -> Unit,
    private val onSaveSpotButtonClickListener: (view: View, spot: SpotWithMeta) -> Unit
) :
    PagedListAdapter<SpotWithMeta, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private const val VIEW_TYPE_DATA = 1
        private const val VIEW_TYPE_AD = 2

        /**
         * Any item found in both the old and new list is rebound, so bind-time values such as
         * myLocation and pinnedSpot are read again for it.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SpotWithMeta>() {

            // Items are the same when they are equal.
            override fun areItemsTheSame(
                oldItem: SpotWithMeta,
                newItem: SpotWithMeta
            ): Boolean =
                oldItem == newItem

            // Contents are always treated as changed so every item is rebound.
            override fun areContentsTheSame(
                oldItem: SpotWithMeta,
                newItem: SpotWithMeta
            ) = false
        }
    }

    /**
     * Hands out ad tasks and takes them back; its layout ids are set in init, before submitList
     * can obtain any task.
     */
    internal var mAdViewRecycler: AdViewRecycler = AdViewRecycler(context)
    /**
     * Tasks obtained for the currently shown list; they are returned and cleared at the next
     * submitList.
     */
    private var adTasks: ArrayList<LoadAdTask> = ArrayList()
    /**
     * Strong reference to the callback registered in submitList, overwritten by each later
     * non-null list.
     */
    private var adCallback: PagedList.Callback? = null

    /**
     * The observer runs on every assignment, even of an equal value, and forwards only the new
     * keyword.
     */
    var keyword: String? by Delegates.observable(null as String?) { property, oldValue, newValue ->
        mAdViewRecycler.setKeyword(newValue)
    }

    /**
     * Read only when a row is bound, so rows already on screen keep the old value until they are
     * bound again.
     */
    var myLocation: LatLng? = null
    var pinnedSpot: SpotsEntity? = null

    init {
        mAdViewRecycler.fbNativeBannerAdLayoutResId = R.layout.ad_fb_native_banner_spot_list
        mAdViewRecycler.gmaNativeAdLayoutResId = R.layout.admob_ad_spot_list
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than VIEW_TYPE_AD gets a spot holder.
        return when (viewType) {
            VIEW_TYPE_AD -> AdViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_ad,
                    parent,
                    false
                )
            )
            else -> SpotViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.list_item_spot,
                    parent,
                    false
                ),
                onSpotClickListener,
                onSaveSpotButtonClickListener
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item, such as a placeholder not yet loaded, leaves the holder as it was.
        getItem(position)?.let {
            when (holder) {
                is SpotViewHolder -> holder.setSpot(it, myLocation, pinnedSpot)
                is AdViewHolder -> it.adTask?.setAdContainer(holder.adContainer)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // A null item counts as a data row.
        return if (item?.type == SpotType.AD) VIEW_TYPE_AD else VIEW_TYPE_DATA
    }

    override fun submitList(pagedList: PagedList<SpotWithMeta>?) {
        // Runs before the new callback is registered, so tasks of the old list are returned even
        // when the same list is submitted again.
        recycleAds()
        pagedList?.apply {
            // Passing an empty snapshot makes items already loaded be reported through onInserted
            // as well, not only later pages. The PagedList holds this callback weakly, so the
            // adapter keeps it in adCallback for as long as the list is shown.
            addWeakCallback(emptyList(), object : PagedList.Callback() {
                override fun onChanged(position: Int, count: Int) {}
                // Example: onInserted(20, 10) walks indices 20 to 29.
                override fun onInserted(position: Int, count: Int) {
                    for (i in position until position + count) {
                        val item = this@apply[i]
                        item?.apply {
                            // The null check skips items that already hold a task, so an item is
                            // never given a second one.
                            if (type == SpotType.AD && adTask == null) {
                                // this is an ad
                                adTask = mAdViewRecycler.obtainAdTask(AdType.toNewAdType(ad_type), ad_id ?: "", ad_refresh_rate)
                                // Loading starts here, before the row is bound; binding only
                                // attaches the container later.
                                adTask?.run()
                                adTask?.let {
                                    adTasks.add(it)
                                }
                            }
                        }
                    }
                }

                override fun onRemoved(position: Int, count: Int) {}
            }.also { adCallback = it })
        }
        // Called after the callback is registered.
        super.submitList(pagedList)
    }

    /**
     * Clearing the list means a task is returned to the recycler at most once from here.
     */
    private fun recycleAds() {
        adTasks.forEach {
            mAdViewRecycler.recycleAdTask(it)
        }
        adTasks.clear()
    }
}
