/*
 * Pages the content of a spot's detail screen as one mixed list: a header, thread summaries and,
 * when there are no real threads, an Empty marker. For type "all" the first page uses threads
 * already in the spot detail, with no network call. Other types fetch page 1 of 5 threads with
 * bzsearch, blocking the calling thread. Later pages are fetched by page number in loadAfter,
 * where a key of zero or below means no more pages. Every page passes through trimAdsIfNeeded.
 */
package com.valrotor.bbmap.spot

import android.content.Context
import androidx.paging.PageKeyedDataSource
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.vbapi.bzsearch
import com.fenrovo.android.iap.IAPHelper
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.SpotDetailResult
import com.fenrovo.model.ThreadSummary
import com.fenrovo.util.ContextUtils
import com.zenbevio.android.common.ui.ads.AdType
import kotlinx.coroutines.runBlocking

class SpotThreadListDataSource(
        private val vbApiClient: VbApiClient,
        private val spotDetail: SpotDetailResult?,
        val type: String) : PageKeyedDataSource<Int, Any>() {

    companion object {
        /**
         * Threads whose prefix is not "AD" are always kept. An "AD" thread stays only if the user
         * has not donated and its ad_type maps to one of AdType.allTypes, so a donated user sees
         * no ad threads.
         */
        fun trimAdsIfNeeded(context: Context, threads: List<ThreadSummary>) : List<ThreadSummary> {
            return threads.filter {
                return@filter it.prefix != "AD" || (!IAPHelper.isDonated(context) && AdType.allTypes.contains(com.fenrovo.model.AdType.toNewAdType(it.ad_type)))
            }
        }
    }

    /**
     * When null, loadAfter does nothing and the list ends after the first page.
     */
    private var spotId: String? = spotDetail?.detail?.id

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Any>) {
        val data: ArrayList<Any> = ArrayList()

        // A blank spot is used when the detail is missing, so the header and Empty marker still
        // have one.
        val spot = spotDetail?.detail ?: SpotWithMeta()
        // add spot header
        data.add(SpotHeader(spot, type))

        if (type == "all") {
            var page = -1
            val context: Context = vbApiClient.context
            val threadResult = spotDetail?.detail?.bzsearch?.result ?: arrayOf<ThreadSummary>()
            // merge threads
            data.addAll(trimAdsIfNeeded(context, threadResult.asList()))

            // add empty view
            addEmptyViewIfNecessary(spot, data)
            // Example: an embedded page of 1 gives next key 2. If the page is missing, -1 + 1
            // gives 0, which loadAfter treats as no further page.
            page = spotDetail?.detail?.bzsearch?.page ?: -1
            callback.onResult(data, null, page + 1)
        } else {
            runBlocking {
                // A null id is sent as an empty string.
                val response = vbApiClient.bzsearch(spotDetail?.detail?.id ?: "", 1, 5, type)
                val context: Context = vbApiClient.context

                response?.apply {
                    // merge threads
                    val trimmedThreads = trimAdsIfNeeded(context, this.result.asList())
                    data.addAll(trimmedThreads)
                    var page = -1
                    // Example: page 3 of 3 leaves the key at -1, ending paging.
                    if (this.page < this.pages) {
                        page = this.page + 1
                    }

                    // add empty view
                    addEmptyViewIfNecessary(spot, data)

                    callback.onResult(data, null, page)
                } ?: run {
                    // add empty view
                    addEmptyViewIfNecessary(spot, data)

                    // A null response still shows the header and the Empty marker, with no further
                    // page.
                    callback.onResult(data, null, -1)
                }
            }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
        spotId?.let {
            // Keys of 0 or -1 mark the end, so no request is made for them.
            if (params.key > 0) {
                runBlocking {
                    val response = vbApiClient.bzsearch(spotDetail?.detail?.id ?: "", params.key, 5, type)
                    response?.let {
                        var page = -1
                        if (it.page < it.pages) {
                            page = it.page + 1
                        }
                        val context: Context = vbApiClient.context
                        // trim off ads if user has donated or the ad type is unsupported
                        val trimmedThreads = trimAdsIfNeeded(context, it.result.asList())
                        // A next key of -1 stops the following loadAfter at the key check above.
                        callback.onResult(trimmedThreads, page)
                    }
                }
            }
        }

    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {}

    /**
     * Relies on the header being the only non-thread item. A size of 1 means the header only. A
     * size of 2 means the header plus one thread, and Empty is added only if that thread is an ad.
     */
    private fun addEmptyViewIfNecessary(spot: SpotWithMeta, existingData: ArrayList<Any>) {
        val context = vbApiClient.context
        val isOnline = ContextUtils.isOnlineMode(context)
        if (existingData.size == 1) {
            // no thread, set isEmpty
            existingData.add(Empty(spot, isOnline))
        } else if (existingData.size == 2) {
            // if only thread is AD, set isEmpty
            val threadSummary = existingData.last() as? ThreadSummary
            if (threadSummary?.prefix == "AD") {
                existingData.add(Empty(spot, isOnline))
            }
        }
    }

    /**
     * Marker rows for the list; as inner classes, each keeps a reference to this data source.
     */
    inner class SpotHeader(val spot: SpotWithMeta, val type: String)
    inner class Empty(val spot: SpotWithMeta, val online: Boolean)
}
