/*
 * Shows a filterable, sortable list of spots that comes from a view model shared with the host
 * activity, and sends user actions back to that model. onCreateView inflates the binding.
 * onViewCreated then wires the adapter, the filter buttons, the sort popup and the search and
 * download launchers, and subscribes to the model's LiveData. New spot lists go to the adapter and
 * can set a pinned spot, while offline-map and account changes refresh the download button and the
 * empty-view message. Search picks come back through onActivityResult under REQUEST_SEARCH_SPOT.
 */
package com.valrotor.bbmap.spot

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.SpotListFragmentBinding
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.offline.DownloadMapsActivity
import com.valrotor.bbmap.search.SearchActivity
import com.valrotor.bbmap.ui.DividerItemDecoration
import com.valrotor.bbmap.ui.widget.CompatImageView
import com.fenrovo.android.BzSettings
import com.fenrovo.android.account.LoginActivity
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.ContextUtils
import com.zenbevio.android.common.ui.utils.ViewUtils

class SpotListFragment : Fragment() {

    /**
     * Assigned in onCreateView, so every use in onViewCreated, the listeners and the update
     * helpers relies on the view having been created first.
     */
    private lateinit var binding: SpotListFragmentBinding

    /**
     * Scoped to the host activity, so other fragments of that activity get the same MainViewModel
     * instance. The factory builds it from the application and a SavedStateHandle, and activity!!
     * throws if the model is first read while detached.
     */
    internal val model: MainViewModel by activityViewModels {
        object : AbstractSavedStateViewModelFactory(this@SpotListFragment, null) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // The factory ignores modelClass and key, so this unchecked cast holds only when
                // MainViewModel is the class requested.
                return MainViewModel(activity!!.application, handle) as T
            }
        }
    }

    private var mLayoutManager: LinearLayoutManager? = null
    private var mAdapter: SpotListAdapter? = null

    private lateinit var mSpotHelper: SpotHelper
    private lateinit var mApiClient: VbApiClient

    /**
     * Armed on each spots emission and cleared on the next insertion, so the list jumps to the top
     * once per new list rather than on every insert.
     */
    private var scrollToUpdateOnInserted = false


    companion object {
        const val REQUEST_SEARCH_SPOT = 1000
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding =
            SpotListFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.model = model

        // If there is no context, everything below is skipped and the lateinit helpers stay
        // unassigned.
        val context = context ?: return

        mApiClient = VbApiClient.getInstance(context.applicationContext)


        mSpotHelper = SpotHelper(context)

        // A row tap posts the spot as the selected spot. The save button delegates to SpotHelper,
        // then redraws only that row by looking up the spot's index in the model's current list,
        // and skips the redraw when that list is null.
        mAdapter = SpotListAdapter( context, { spot ->
            model.selectedSpot.postValue(spot)
        }) { savedButton, spot ->
            val activity = activity ?: return@SpotListAdapter
            SpotHelper.handleSaveSpotButton(activity, model, savedButton, spot)

            val index = model.spots.value?.indexOf(spot) ?: return@SpotListAdapter
            mAdapter?.notifyItemChanged(index)
        }
        mAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // For example, a filter tap submits null and the model later emits a new list; its
                // insertion at position 0 scrolls to the top and resets the flag.
                if (scrollToUpdateOnInserted) {
                    mLayoutManager?.scrollToPositionWithOffset(0, 0)
                    scrollToUpdateOnInserted = false
                }
            }
        })

        // Runs before the observers are attached, so the message matches the model's state at
        // creation.
        updateEmptyView()

        binding.recyclerview.addItemDecoration(
            DividerItemDecoration(
                context,
                R.drawable.divider
            )
        )
        // Set layout manager to position the items
        mLayoutManager = LinearLayoutManager(context).also {
            binding.recyclerview.layoutManager = it
        }

        // Attach the adapter to the recyclerview to populate items
        binding.recyclerview.adapter = mAdapter

        // With no item animator, row changes and inserts from submitList and notifyItemChanged
        // appear without animation.
        binding.recyclerview.itemAnimator = null


        // All six filter buttons share one listener, which tells them apart by view identity.
        binding.buttonFilterSpot.setOnClickListener( mOnFiltersChangedListener )
        binding.buttonFilterRestaurant.setOnClickListener( mOnFiltersChangedListener )
        binding.buttonFilterHotel.setOnClickListener( mOnFiltersChangedListener )
        binding.buttonFilterTransit.setOnClickListener( mOnFiltersChangedListener )
        binding.buttonFilterSave.setOnClickListener( mOnFiltersChangedListener )
        binding.buttonFilterNote.setOnClickListener( mOnFiltersChangedListener )

        binding.buttonSortBy.setOnClickListener { sender ->
            val context = sender.context
            val popup = PopupMenu(context, sender)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.sorting_filters, popup.menu)
            popup.setOnMenuItemClickListener { item ->
                val id = item.itemId
                // Hot sorting sends "0" and distance sorting sends "1". Any other menu item
                // changes nothing, yet the click is still logged and consumed.
                when (id) {
                    R.id.action_sort_by_hot -> {
                        model.updateSpotSort( "0" )
                    }
                    R.id.action_sort_by_distance -> {
                        model.updateSpotSort( "1" )
                    }
                }

                AnalyticsHelper.sendUIEvent("click", "spot sort")
                true
            }
            popup.show()
        }

        binding.searchbarContainer.setOnClickListener {
            launchSearchActivity()
        }

        binding.pinnedSpot.setOnClickListener {
            launchSearchActivity()
        }

        binding.downloadButton.setOnClickListener { launchOfflineMapPreview() }

        ViewUtils.tintCompoundDrawable(binding.searchbar, ContextCompat.getColor(context, R.color.grey))

        ViewUtils.tintCompoundDrawable(binding.downloadButton, ContextCompat.getColor(context, R.color.grey))

        model.spots.observe(viewLifecycleOwner) {
            // The flag is set before submitList so that the insert this submission triggers does
            // the scroll.
            scrollToUpdateOnInserted = true
            mAdapter?.submitList(it)
            val spot = it.firstOrNull() ?: return@observe
            // The first spot is pinned when its id equals a non-blank search tag. Otherwise it is
            // pinned only when its non-blank place_id equals the pinned place's place_id. An empty
            // list returns above, after clearing the adapter.
            if (!model.search.value?.tag.isNullOrBlank() && spot.id == model.search.value?.tag) {
                // the first spot is the searched one, pin it
            } else if (spot.place_id.isNullOrBlank() || spot.place_id != model.pinnedGooglePlace.value?.place_id) {
                return@observe
            }
            model.pinnedSpot.value = spot
        }

        model.gazetteer.observe( viewLifecycleOwner ) {
            binding.searchbar.text = it
        }
        model.offlineMap.observe( viewLifecycleOwner ) {
            updateCurrentSKMap(it)
            updateEmptyView()
        }
        model.myLocation.observe( viewLifecycleOwner ) {
            mAdapter?.myLocation = it
        }
        // The adapter follows pinnedSpotDistinct rather than pinnedSpot, which is the value this
        // fragment writes.
        model.pinnedSpotDistinct.observe(viewLifecycleOwner) {
            mAdapter?.pinnedSpot = it
        }
        model.accountStateChanged.observe( viewLifecycleOwner ) {
            updateEmptyView()
        }
    }

    /**
     * Save and Note each exclude every other filter, while the four category buttons combine with
     * each other and clear Save and Note. Selecting Spot and Hotel sends ["spot","hotel"], and
     * deselecting all four sends an empty array. The list is cleared first so stale rows are not
     * shown until the model emits again.
     */
    private val mOnFiltersChangedListener = View.OnClickListener { v ->
        mAdapter?.submitList(null)
        if (v === binding.buttonFilterSave) {
            binding.buttonFilterSpot.isSelected = false
            binding.buttonFilterRestaurant.isSelected = false
            binding.buttonFilterHotel.isSelected = false
            binding.buttonFilterTransit.isSelected = false
            binding.buttonFilterNote.isSelected = false

            // Casts on the assumption that the Save button is a CompatImageView; its toggled
            // selection becomes the saves-only flag.
            val button = v as CompatImageView
            button.isSelected = !button.isSelected
            model.showSavesOnly(button.isSelected)
        } else if (v === binding.buttonFilterNote) {
            binding.buttonFilterSpot.isSelected = false
            binding.buttonFilterRestaurant.isSelected = false
            binding.buttonFilterHotel.isSelected = false
            binding.buttonFilterTransit.isSelected = false
            binding.buttonFilterSave.isSelected = false

            val button = v as CompatImageView
            button.isSelected = !button.isSelected
            model.showNotesOnly(button.isSelected)
        } else {
            binding.buttonFilterSave.isSelected = false
            binding.buttonFilterNote.isSelected = false
            // Toggles the tapped category before the selected set is rebuilt from all four
            // buttons.
            v.isSelected = !v.isSelected

            val pois: MutableList<String> = ArrayList()
            if (binding.buttonFilterSpot.isSelected) {
                pois.add("spot")
            }
            if (binding.buttonFilterRestaurant.isSelected) {
                pois.add("restaurant")
            }
            if (binding.buttonFilterHotel.isSelected) {
                pois.add("hotel")
            }
            if (binding.buttonFilterTransit.isSelected) {
                pois.add("transit")
            }

            model.updateSpotFilters(pois.toTypedArray())
        }

        updateEmptyView()

        AnalyticsHelper.sendUIEvent("click", "spot filter")
    }

    /**
     * Picks the empty-list message and whether the action button shows, depending on saves-only
     * mode, login state, online mode and the current offline map.
     */
    private fun updateEmptyView() {
        val activity = activity ?: return

        var emptyString = getString(R.string.empty_spots)
        if (model.showSavesOnlyEnabled.value == true) {
            // A signed-in user sees the empty-saves text with no button. Otherwise a login prompt
            // appears, with a button that opens LoginActivity.
            if (BzSettings.hasActiveAccount(activity)) {
                emptyString = getString(R.string.empty_saves)
                binding.emptyView.actionButtonEnabled = false
            } else {
                emptyString = getString(R.string.save_spot_after_login)
                binding.emptyView.actionButtonEnabled = true
                binding.emptyView.actionButton.setText(getString(R.string.login))
                binding.emptyView.actionButton.setOnClickListener {
                    val intent = Intent()
                    intent.setClass(activity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }

        } else {
            // check current map package
            emptyString = getString(R.string.moving_scaling_map_view_more)
            val map = model.offlineMap.value
            // The download action is offered only offline and only for a known map whose state is
            // not 4 or 6, the states that updateCurrentSKMap labels as downloaded.
            if (!ContextUtils.isOnlineMode(activity) && map != null
                && map.state != 4
                && map.state != 6
            ) {
                binding.emptyView.actionButtonEnabled = true
                binding.emptyView.actionButton.setText(getString(R.string.tip_download_map))
                binding.emptyView.actionButton.setOnClickListener{
                    launchOfflineMapPreview()
                }
            } else {
                binding.emptyView.actionButtonEnabled = false
            }
        }
        binding.emptyView.text = emptyString
    }

    private fun launchSearchActivity() {
        val context = this.context?: return

        val intent = Intent()
        intent.setClass(context, SearchActivity::class.java)
        // Regions are passed as default suggestions only when the model has a value for them.
        model.regions.value?.let {
            intent.putExtra("extra_default_suggestion", it)
        }
        startActivityForResult(intent, REQUEST_SEARCH_SPOT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val context = context ?: return
        if (requestCode == REQUEST_SEARCH_SPOT && resultCode == Activity.RESULT_OK) {
            val prediction: SearchSugg? = data?.getParcelableExtra( "extra_spot_prediction" )
            if (prediction != null) {
                // A "search" type opens the forum search for the URL-encoded tag in a custom tab.
                // Every other type goes to the model, and both paths log gtype.
                if ("search" == prediction.gtype) {
                    val url = String.format(
                        "%s/forum/appsearch.php?q=%s", BzSettings.HOST_API, Uri.encode(prediction.tag)
                    )
                    startActivity(
                        ContextUtils.createChromeCustomTabsIntent(
                            context,
                            Uri.parse(url)
                        )
                    )
                } else {
                    model.handleSearchResult(prediction)
                }
                AnalyticsHelper.sendEvent("search", "select", prediction.gtype)
            }
        }
    }

    /**
     * A public hook for the host; it touches no views and only asks the model to invalidate its
     * spot list.
     */
    fun onPurchased() {
        model.invalidateSpotList()
    }

    private fun updateCurrentSKMap(entity: OfflineMapEntity?) {
        // Guards the getString and resource calls below, because the observer can fire when the
        // fragment is not attached.
        if (!isAdded) {
            return
        }

        val context = context ?: return

        // A null entity leaves the icon and text as they were. State 0 shows download, 1 or 2
        // shows downloading, and 4 or 6 swaps in the check icon with downloaded. Any other state
        // resets the icon but keeps the earlier text.
        if (entity != null) {
            binding.downloadButton
                .setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_download),
                    null,
                    null, null
                )
            if (entity.state == 0) {
                binding.downloadButton.text = getString(R.string.action_download)
            } else if (entity.state == 1 ||
                entity.state == 2) {
                binding.downloadButton.text = getString(R.string.title_downloading)
            } else if (entity.state == 6 ||
                entity.state == 4
            ) {
                binding.downloadButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_checkok), null, null, null)
                binding.downloadButton.text = getString(R.string.title_downloaded)
            }
        }

        // Runs on every call because setCompoundDrawablesWithIntrinsicBounds installs fresh,
        // untinted drawables.
        ViewUtils.tintCompoundDrawable(binding.downloadButton, ContextCompat.getColor(context, R.color.grey))
    }

    private fun launchOfflineMapPreview() {
        val activity = activity?: return

        // Stops without opening anything whenever ContextUtils.networkRequired returns false.
        if (!ContextUtils.networkRequired(activity)) {
            return
        }

        val intent = Intent()
        intent.setClass(activity, DownloadMapsActivity::class.java)

        val mapCenter = model.mapCenter.value
        // Zoom is sent only along with a known center, and it may itself be null.
        if (mapCenter != null) {
            intent.putExtra( "extra_center", mapCenter )
            intent.putExtra( "extra_zoom", model.mapZoom.value)
        }

        val pkg = model.offlineMap.value
        if (pkg != null) {
            // Passes the current map's package code, when there is one, so the download screen can
            // identify that package.
            intent.putExtra( "extra_package_code", pkg.code)
        }

        startActivity(intent)
    }
}
