/*
 * Draws one country row and reports taps on it. Assigning country redraws the title and count
 * through an observable delegate. The click listener is set once in init and forwards whatever
 * country is current.
 */
package com.valrotor.bbmap.myspots

import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.ListItemCountryBinding
import com.valrotor.bbmap.db.view.CountriesWithSavesView

import kotlin.properties.Delegates

class CountryViewHolder(val binding: ListItemCountryBinding,
                        private val onCountryClickListener: (CountriesWithSavesView) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    var country: CountriesWithSavesView? by Delegates.observable(null) { prop, old, new ->
        if (new?.country_id.isNullOrBlank())
            binding.title.setText(itemView.context.getString(R.string.others))
        else
            binding.title.setText(new?.title)
        binding.count.setText(new?.count.toString())
    }

    init {
        itemView.setOnClickListener {
            // A tap before any country is assigned does nothing.
            country?.let {
                onCountryClickListener(it)
            }
        }
    }


}
