/*
 * Loads a region's spot listings one page at a time from the discover API for the paging library,
 * and blocks the calling thread during each request. loadInitial fetches the first page and can
 * put the pinned place in front. It then hands back the server's cursor as the next key. loadAfter
 * repeats the query with that key until the key is negative. Both paths run the listings through
 * SpotListDataSource.trimAdsIfNeeded and SpotHelper.populateSpotMeta before delivering them.
 * Earlier pages are never loaded.
 */
package com.valrotor.bbmap.repository.remote

import androidx.paging.PageKeyedDataSource
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.vbapi.discover
import com.fenrovo.android.vbapi.VbApiClient
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking

// Pages spots of a region by server cursor; a cursor of -1 marks the first request and the end of the list
class SpotListInRegionDataSource(
    private val vbApiClient: VbApiClient,
    private val dbMapDataRepository: DbMapDataRepository,
    val gtype: String,
    val gid: String,
    val filters: Array<String>?,
    val tag: String?,
    val pinnedGooglePlace: SpotWithMeta?,
    val distanceFrom: LatLng?,
    val orderType: String
) : PageKeyedDataSource<Int, SpotWithMeta>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SpotWithMeta>) {
        // runBlocking holds the paging thread until discover returns, so the callback is always
        // invoked before this method returns.
        runBlocking {
            val result = vbApiClient.discover(
                gtype,
                gid,
                filters,
                tag,
                distanceFrom,
                orderType,
                -1
            )
            // A null result, a missing pager or a missing cursor all become -1, which makes the
            // next loadAfter return at once instead of requesting again.
            var nextKey = result?.pager?.cursor
            if (nextKey == null) {
                nextKey = -1
            }
            var spotMetadataList = SpotListDataSource.trimAdsIfNeeded(
                vbApiClient.context,
                result?.listings?.asList() ?: mutableListOf()
            )
            // The pinned place is added only on the first page, so it appears once, at the top,
            // and gets its metadata filled along with the listings.
            pinnedGooglePlace?.let {
                spotMetadataList = listOf(it) + spotMetadataList
            }
            SpotHelper.populateSpotMeta(dbMapDataRepository, spotMetadataList)

            // The previous key is null because loadBefore loads nothing.
            callback.onResult(spotMetadataList, null, nextKey)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
        // For example, key -1 from the last page returns without calling the callback, so the list
        // ends there.
        if (params.key < 0) {
            return
        }

        runBlocking {
            val result = vbApiClient.discover(
                gtype,
                gid,
                filters,
                tag,
                distanceFrom,
                orderType,
                params.key
            )
            var nextKey = result?.pager?.cursor
            if (nextKey == null) {
                nextKey = -1
            }
            val spotMetadataList = SpotListDataSource.trimAdsIfNeeded(
                vbApiClient.context,
                result?.listings?.asList() ?: mutableListOf()
            )
            SpotHelper.populateSpotMeta(dbMapDataRepository, spotMetadataList)

            callback.onResult(spotMetadataList, nextKey)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
        // Not applicable
    }
}
