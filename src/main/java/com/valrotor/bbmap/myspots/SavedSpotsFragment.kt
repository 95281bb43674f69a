/*
 * Shows a paged list of one country's saved spots, using the id and name stored in the arguments
 * by newInstance. onViewCreated sets up the toolbar and builds the adapter, whose clicks post the
 * chosen spot to the activity-scoped MainViewModel. It then pushes the country id into
 * SavedSpotsViewModel, whose paged list feeds the adapter. Whenever rows are inserted, an adapter
 * observer collects the coordinates of every loaded row and asks the shared model to move the map
 * camera to bounds covering them all.
 */
package com.valrotor.bbmap.myspots

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.SavedSpotsFragmentBinding
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.ui.DividerItemDecoration
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SavedSpotsFragment : Fragment() {

    private lateinit var _binding: SavedSpotsFragmentBinding
    private val model: SavedSpotsViewModel by viewModels()
    /**
     * This model is scoped to the activity and shared with other screens, so the factory runs only
     * when no instance exists yet, building it from the activity's application and a saved-state
     * handle.
     */
    private val mainModel: MainViewModel by activityViewModels {
        object : AbstractSavedStateViewModelFactory(this@SavedSpotsFragment, null) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                @Suppress("UNCHECKED_CAST")
                return MainViewModel(activity!!.application, handle) as T
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is lateinit, so it must be set here before onViewCreated reads it.
        _binding = SavedSpotsFragmentBinding.inflate(layoutInflater, container, false)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resolves the up-arrow drawable from the toolbar's own themed context.
        val upArrow = getResIdFromAttribute(_binding.toolbar.context, android.R.attr.homeAsUpIndicator)
        _binding.toolbar.navigationIcon = ContextCompat.getDrawable(_binding.toolbar.context, upArrow);
        _binding.toolbar.title = "${_binding.toolbar.title} - ${arguments?.getString(ARG_COUNTRY_NAME)}"
        _binding.toolbar.setNavigationOnClickListener { (activity as? MainActivity)?.popFragment() }

        val recyclerView = _binding.recyclerview
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        // The first callback posts the tapped spot to the shared model; the second passes the save
        // button and its spot to SpotHelper, and is skipped when the fragment has no activity.
        val adapter = SavedSpotsAdapter({ mainModel.selectedSpot.postValue(it) },
            { view, spot -> activity?.let { SpotHelper.handleSaveSpotButton(it, mainModel, view, spot) } })
        _binding.recyclerview.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                R.drawable.divider
            )
        )
        recyclerView.adapter = adapter

        // A missing id falls back to an empty string; each new value makes the view model start a
        // fresh paged query.
        model.countryId.postValue(arguments?.getString(ARG_COUNTRY_ID, ""))
        model.savedSpots.observe(viewLifecycleOwner) { adapter.submitList(it) }

        // zoom onscreen map to show everything in the list
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Bounds are rebuilt from the whole current list on every insertion, not just the
            // inserted range; filterNotNull drops placeholder rows that are not loaded yet.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                val currentList = adapter.currentList ?: return
                val loaded = currentList.filterNotNull()
                if (loaded.isNotEmpty()) {
                    val boundsBuilder = LatLngBounds.builder()
                    for (meta in loaded) {
                        boundsBuilder.include(LatLng(meta.lat, meta.lng))
                    }
                    // For example, spots at (10, 20) and (12, 25) give a southwest corner of (10,
                    // 20) and a northeast corner of (12, 25).
                    mainModel.moveMapCameraOnce.value = boundsBuilder.build()
                }
            }
        })
    }

    /**
     * Returns 0 when attr is 0, or when the theme does not resolve it to a resource, because
     * resourceId keeps its default of 0.
     */
    fun getResIdFromAttribute(context: Context, attr: Int): Int {
        if (attr == 0) return 0
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.resourceId
    }

    companion object {
        private const val ARG_COUNTRY_ID = "arg_country_id"
        private const val ARG_COUNTRY_NAME = "arg_country_name"

        fun newInstance(countryId: String, countryName: String): SavedSpotsFragment {
            val fragment = SavedSpotsFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_COUNTRY_ID, countryId)
                putString(ARG_COUNTRY_NAME, countryName)
            }
            return fragment
        }
    }
}
