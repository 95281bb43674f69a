/*
 * Serves search suggestions to the pager as one page: a blank query (empty or whitespace only)
 * gives the supplied suggestion array, and any other query gives the rows the database search
 * returns.
 */
package com.valrotor.bbmap.repository.db

import androidx.paging.PageKeyedDataSource

import com.valrotor.bbmap.db.BBMapRoomDatabase
import com.valrotor.bbmap.db.view.SearchSugg

class SearchSuggDataSource(private val db: BBMapRoomDatabase, val query: String, val suggestions: Array<SearchSugg>) : PageKeyedDataSource<Int, SearchSugg>() {


    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SearchSugg>){
        if(query.isBlank()){
            // Null previous and next keys end paging after this page, which is why loadBefore and
            // loadAfter do nothing.
            callback.onResult(suggestions.asList(), null, null)
        }else {
            val suggs = db.searchSuggDao().search(query)
            callback.onResult(suggs, null, null)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SearchSugg>) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SearchSugg>) {
    }
}
