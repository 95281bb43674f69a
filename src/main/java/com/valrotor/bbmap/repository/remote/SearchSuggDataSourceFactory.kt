/*
 * Builds a new SearchSuggDataSource for each paging generation, using the same query and fallback
 * suggestions. Each one is published through sourceLiveData. postValue allows create to be called
 * off the main thread.
 */
package com.valrotor.bbmap.repository.remote

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.valrotor.bbmap.db.view.SearchSugg
import com.fenrovo.android.vbapi.VbApiClient

class SearchSuggDataSourceFactory(private val vbApiClient: VbApiClient, val query: String, val suggestions: Array<SearchSugg>) : DataSource.Factory<Int, SearchSugg>() {

    val sourceLiveData = MutableLiveData<SearchSuggDataSource>()

    override fun create(): SearchSuggDataSource {
        val source = SearchSuggDataSource(vbApiClient, query, suggestions)
        sourceLiveData.postValue(source)
        return source
    }
}
