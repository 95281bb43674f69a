/*
 * Builds a new SearchSuggDataSource with the same database, query and suggestions on each create
 * call, and publishes it through sourceLiveData.
 */
package com.valrotor.bbmap.repository.db

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.valrotor.bbmap.db.BBMapRoomDatabase
import com.valrotor.bbmap.db.view.SearchSugg

class SearchSuggDataSourceFactory(private val db: BBMapRoomDatabase, val query: String, val suggestions: Array<SearchSugg>)  : DataSource.Factory<Int, SearchSugg>() {
    val sourceLiveData = MutableLiveData<SearchSuggDataSource>()

    override fun create(): SearchSuggDataSource {
        val source = SearchSuggDataSource(db, query, suggestions)
        // postValue hands the source to the main thread asynchronously, so observers may receive
        // it after create returns.
        sourceLiveData.postValue(source)
        return source
    }
}
