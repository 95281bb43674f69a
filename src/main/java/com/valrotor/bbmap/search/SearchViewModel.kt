package com.valrotor.bbmap.search

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList

import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.repository.remote.SearchSuggDataSource
import com.fenrovo.util.ContextUtils

/**
 * online and suggestions are read inside switchMap each time the query changes. Setting them takes
 * effect on the next updateQuery, not on a load already running.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    // --- SECTION: DATA MEMBERS --- START
    /**
     * LiveData object populated with query's prediction based on user input
     */
    val searchSuggs: LiveData<PagedList<SearchSugg>>

    /**
     * LiveData holding the query entered by user so far streamed from UI
     */
    val query: MutableLiveData<String>

    /**
     * Flag passed to the repository on each query, telling it whether
     * it's an online mode or not.
     */
    var online: Boolean

    /**
     * Suggestions passed to the repository along with each query
     */
    var suggestions: Array<SearchSugg>
    // --- SECTION: DATA MEMBERS --- END
    // --- SECTION: INITIALIZER & CONTENT UPDATE --- START
    /**
     * Cancels the currently loading suggestion data source and updates input
     * query in [query] live data that in turns triggers loading the
     * searchSuggs from the repository
     */
    fun updateQuery(query: String) {
        (searchSuggs.value?.dataSource as? SearchSuggDataSource)?.cancel()
        // The previous source is cancelled first so its late results do not land in the list.
        // postValue is safe from any thread, but several calls before the main thread runs deliver
        // only the last query.
        this.query.postValue(query)
    } // --- SECTION: INITIALIZER & CONTENT UPDATE --- END

    init {
        online = ContextUtils.isOnlineMode(application)  // check the current online mode that determines searching data sources
        suggestions = emptyArray()
        // Since the LiveData starts with a value, the first observer of searchSuggs triggers a
        // lookup for the empty query.
        query = MutableLiveData("")  // initially set the query to zero length string (no query)
        searchSuggs = query.switchMap { predictQuery ->
            ServiceLocator.instance(application).getRepository(online)
                    .querySpotPredictions(predictQuery, suggestions)
        }
    }
}
