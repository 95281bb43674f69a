/*
 * Feeds a paged list of countries into recycler rows. Each holder gets an inflated list-item
 * binding plus the click callback. Binding only assigns the page item to the holder's country
 * property, and that assignment redraws the row. DIFF_CALLBACK uses data-class equality both for
 * identity and for content.
 */
package com.valrotor.bbmap.myspots

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import com.valrotor.bbmap.databinding.ListItemCountryBinding
import com.valrotor.bbmap.db.view.CountriesWithSavesView

class SavedCountriesAdapter(
    private val onCountryClickListener: (CountriesWithSavesView) -> Unit
) : PagedListAdapter<CountriesWithSavesView, CountryViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(ListItemCountryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ), onCountryClickListener)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = getItem(position)
        // Unloaded placeholders arrive as null and are skipped, so the holder keeps showing its
        // previous country.
        country?.let {
            holder.country = country
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CountriesWithSavesView>() {
            // Items count as the same only when all their fields are equal
            override fun areItemsTheSame(
                oldItem: CountriesWithSavesView,
                newItem: CountriesWithSavesView
            ): Boolean {
                // With full equality, a row whose count changes counts as a different item, for
                // example a count going from 3 to 4. DiffUtil then treats it as a removal plus an
                // insertion, not an update.
                return oldItem == newItem
            }

            // This method is used to determine when the view of a list item needs to be refreshed
            override fun areContentsTheSame(
                oldItem: CountriesWithSavesView,
                newItem: CountriesWithSavesView
            ): Boolean {
                // This is only reached after areItemsTheSame returned true, so here it always
                // returns true as well.
                return oldItem == newItem
            }
        }
    }
}
