/*
 * Supplies search suggestions in at most two pages. The initial page comes from the first query
 * mode. When the server returns at most one result, a second page keyed 1 is loaded from the
 * Google mode. Each load launches a delayed coroutine on the IO dispatcher and delivers results
 * through the paging callback from inside it, so runBlocking waits only for the launch, not the
 * request. Both jobs are kept so that invalidate can cancel pending work.
 */
package com.valrotor.bbmap.repository.remote

import androidx.paging.PageKeyedDataSource

import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.vbapi.querySpotPredictions
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.ContextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * ES first, then google places api
 */
class SearchSuggDataSource(internal val vbApiClient: VbApiClient, val query: String, val suggestions: Array<SearchSugg>) : PageKeyedDataSource<Int, SearchSugg>() {

    companion object {
        // pages: elasticsearch; google and hack
        private const val MODE_ESSEARCH = 0
        private const val MODE_GOOGLE = 1
    }


    /**
     * This job is held so that cancel can stop it, and loadAfter checks whether it was cancelled.
     */
    internal var esJob: Job? = null
    private var googleJob: Job? = null


    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SearchSugg>) {
        // blank query: show the given suggestions
        if (query.isBlank()) {
            callback.onResult(suggestions.asList(), null, null)
            return
        }

        runBlocking {
            esJob = CoroutineScope(Dispatchers.IO).launch() {

                // The query is sent only after a one-second wait. A cancel during the wait means
                // no request is made.
                delay(1000)

                val resp = vbApiClient.querySpotPredictions(query, MODE_ESSEARCH)
                val list = mutableListOf<SearchSugg>()
                list.addAll(resp)
                // add another one for suggested search
                if (!ContextUtils.IS_CHINA) {
                    val sugg = SearchSugg()
                    sugg.gtype = "search"
                    sugg.title = String.format(vbApiClient.context.getString(R.string.pattern_search), query)
                    sugg.tag = query
                    list.add(sugg)
                }

                // prev is null, see next is page 1 google
                callback.onResult(list, null, if (resp.size <= 1) 1 else null)
            }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SearchSugg>) {
        // prev page is not supported
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SearchSugg>) {
        runBlocking {
            // only google page
            if (params.key == MODE_GOOGLE) {
                // The Google request is skipped once the first job has been cancelled, as happens
                // after invalidate.
                if (esJob == null || !esJob!!.isCancelled) {
                    googleJob = CoroutineScope(Dispatchers.IO).launch() {

                        delay(ContextUtils.GOOGLE_AUTOCOMPLETE_DELAY_MS)

                        val list = mutableListOf<SearchSugg>()
                        val resp = vbApiClient.querySpotPredictions(query, MODE_GOOGLE)
                        list.addAll(resp)

                        // The next key is null, so the Google page is always the last.
                        callback.onResult(list, null)
                    }
                }
            }
        }
    }

    /**
     * Cancelling here stops delayed requests of a source that paging has discarded.
     */
    override fun invalidate() {
        super.invalidate()
        this.cancel()
    }

    fun cancel() {
        esJob?.cancel()
        googleJob?.cancel()
    }
}
