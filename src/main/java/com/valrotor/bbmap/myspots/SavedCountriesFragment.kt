/*
 * Lists countries that have saved spots, opens a spot list for a tapped country, and steers the
 * map in the hosting activity toward the listed countries. onCreateView inflates the binding, and
 * onViewCreated then wires the toolbar, the RecyclerView and its adapter. A paged list of
 * countries flows from SavedCountriesViewModel into the adapter. An observer on that adapter
 * reacts to inserted rows by writing either a single region or a bounding box to the
 * activity-scoped MainViewModel.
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
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.databinding.SavedSpotsFragmentBinding
import com.valrotor.bbmap.db.entity.CountriesEntity
import com.valrotor.bbmap.db.view.CountriesWithSavesView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SavedCountriesFragment : Fragment() {
    /**
     * Set in onCreateView, so onViewCreated can read it only because that call has already run.
     */
    private lateinit var _binding: SavedSpotsFragmentBinding
    private val model by viewModels<SavedCountriesViewModel>()
    /** Used to access the map's MainActivity's ViewModel to request a region change for the map. */
    private val mainModel by activityViewModels<MainViewModel> {
        // The factory runs only if the activity has no MainViewModel yet; otherwise the existing
        // instance is returned and shared with the activity.
        object : AbstractSavedStateViewModelFactory(this@SavedCountriesFragment, null) {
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SavedSpotsFragmentBinding.inflate(layoutInflater, container, false)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        _binding.toolbar.apply {
            // Resolves the theme's up-arrow attribute to a drawable resource id, so the toolbar
            // shows the standard back icon.
            val resIdAttr = getResIdFromAttribute(this.context, android.R.attr.homeAsUpIndicator)
            navigationIcon = ContextCompat.getDrawable(this.context, resIdAttr)
            setNavigationOnClickListener {
                (activity as? MainActivity)?.popFragment()
            }
        }

        // Tapping a country pushes a SavedSpotsFragment for that country's id and title.
        val recyclerviewAdapter =
            SavedCountriesAdapter { countryView ->
                (activity as? MainActivity)?.pushFragment(
                    SavedSpotsFragment.newInstance(
                        countryView.country_id,
                        countryView.title
                    ), true
                )
            }
        _binding.recyclerview.apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = recyclerviewAdapter
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, even while
        // the fragment lives on.
        model.countriesWithSaves.observe(viewLifecycleOwner) {
            recyclerviewAdapter.submitList(it)
        }

        recyclerviewAdapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                val countries = recyclerviewAdapter.currentList
                if (countries != null) {
                    // With one country, its lat, lng and zoom are copied into a new
                    // CountriesEntity, which is posted as the map region.
                    if (recyclerviewAdapter.itemCount == 1) {
                        countries.first().run {
                            mainModel.region.value = CountriesEntity().apply {
                                this.lat = this@run.lat
                                this.lng = this@run.lng
                                this.zoom = this@run.zoom
                            }
                        }
                    } else if (recyclerviewAdapter.itemCount > 1) {
                        // With several countries, the bounds grow to enclose every point; for
                        // example, (10, 20) and (30, 40) give a box from (10, 20) south-west to
                        // (30, 40) north-east.
                        val bounds = LatLngBounds.builder()
                        countries.forEach {
                            bounds.include(LatLng(it.lat, it.lng))
                        }
                        mainModel.moveMapCameraOnce.value = bounds.build()
                    }
                }
            }
        })
    }

    fun getResIdFromAttribute(context: Context, attr: Int): Int {
        // Zero means no attribute, so zero is returned without touching the theme; an attribute
        // that resolves to no resource also leaves resourceId at zero.
        if (attr == 0)
            return 0
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.resourceId
    }
}
