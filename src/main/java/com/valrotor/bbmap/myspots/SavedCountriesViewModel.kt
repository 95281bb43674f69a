/*
 * Supplies the saved-countries screen with a paged, live list of countries that have saves, and
 * can flag a country as expanded or collapsed in the database.
 */
package com.valrotor.bbmap.myspots

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.valrotor.bbmap.db.view.CountriesWithSavesView
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.repository.db.DbMapDataRepository

class SavedCountriesViewModel(application: Application) : AndroidViewModel(application) {
    val dbRepo: DbMapDataRepository =
        ServiceLocator.instance(application).dbRepository
    val countriesWithSaves: LiveData<PagedList<CountriesWithSavesView>>

    init {
        // Loads the DAO's data source in pages of 300 rows.
        countriesWithSaves = dbRepo.db.countriesWithSavesDao().getAllCountriesWithSaves()
            .toLiveData(pageSize = 300)
    }

    fun expandCountry(countryId: String, expand: Boolean) {
        // The write runs on the repository's I/O executor and stores true as 1 and false as 0.
        dbRepo.ioExecutor.execute {
            dbRepo.db.countriesDao().expandCountry(countryId, if (expand) 1 else 0)
        }
    }

}
