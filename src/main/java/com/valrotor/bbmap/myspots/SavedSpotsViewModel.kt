/*
 * Turns each country id posted by the fragment into a paged LiveData of that country's saved
 * spots, read through the database DAO; switchMap drops the previous query whenever the id
 * changes.
 */
package com.valrotor.bbmap.myspots

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.repository.db.DbMapDataRepository

class SavedSpotsViewModel(application: Application) : AndroidViewModel(application) {
    val dbRepo: DbMapDataRepository = ServiceLocator.instance(application).dbRepository

    val countryId = MutableLiveData<String>()
    val savedSpots: LiveData<PagedList<SpotWithMeta>> = countryId.switchMap {
        // Loads pages of 300 rows, and a null id queries with an empty string.
        dbRepo.db.spotsDao().getSavedSpotsInCountry(it ?: "").toLiveData(300)
    }
}
