/*
 * Loads pages of map spots inside a bounds box from the remote API for the paging library, keyed
 * by an integer cursor. loadInitial asks for cursor -1, and loadAfter passes on the cursor that
 * the previous response returned. Each page is passed through trimAdsIfNeeded, then
 * SpotHelper.populateSpotMeta, before it reaches the callback. Both loads block their thread until
 * the response arrives, and neither loads anything when bounds is null.
 */
package com.valrotor.bbmap.repository.remote

import android.content.Context

import androidx.paging.PageKeyedDataSource

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.vbapi.bound
import com.fenrovo.android.iap.IAPHelper
import com.fenrovo.android.models.SpotType
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.BoundSpots
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.zenbevio.android.common.ui.ads.AdType

import kotlinx.coroutines.runBlocking

class SpotListDataSource(private val vbApiClient: VbApiClient, private val dbMapDataRepository: DbMapDataRepository, val bounds : LatLngBounds?, val zoom : Float, val filters:Array<String>?, val tag:String?, val pinnedGooglePlace: SpotWithMeta?, val distanceFrom:LatLng?, val orderType: String) : PageKeyedDataSource<Int, SpotWithMeta>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SpotWithMeta>) {
        if (bounds != null) {
            val center = bounds.center
            // runBlocking bridges the suspending bound call, so this thread waits for the network
            // response.
            val meta: BoundSpots? = runBlocking {
                vbApiClient.bound(bounds, center, distanceFrom, zoom, orderType, filters, tag, -1)
            }

            // If the response or its pager is null, the next key stays -1, and loadAfter will then
            // stop paging.
            var cursor = -1
            meta?.pager?.let {
                cursor = it.cursor
            }

            var spots = meta?.spots?.asList() ?: ArrayList()
            spots = trimAdsIfNeeded(vbApiClient.context, spots)

            // The pinned place is prepended only on the first page, so it shows once at the top,
            // and it skips ad trimming.
            if (pinnedGooglePlace != null) { spots = listOf(pinnedGooglePlace) + spots }
            SpotHelper.populateSpotMeta(dbMapDataRepository, spots)
            // Previous key is null because loadBefore loads nothing.
            callback.onResult(spots, null, cursor)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
        if (bounds != null) {
            // A negative key means the server gave no further page; returning without calling the
            // callback ends appending.
            if (params.key < 0) return

            val center = bounds.center
            val meta: BoundSpots? = runBlocking {
                vbApiClient.bound(bounds, center, distanceFrom, zoom, orderType, filters, tag, params.key)
            }

            var cursor = -1
            meta?.pager?.let {
                cursor = it.cursor
            }

            var spots = meta?.spots?.asList() ?: ArrayList()
            spots = trimAdsIfNeeded(vbApiClient.context, spots)

            SpotHelper.populateSpotMeta(dbMapDataRepository, spots)
            callback.onResult(spots, cursor)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
    }

    companion object {
        // drops ad spots that shouldn't be shown
        fun trimAdsIfNeeded(context: Context, spots: List<SpotWithMeta>) : List<SpotWithMeta> {
            // Builds a new list in input order, so the caller's list is left untouched; an empty
            // input gives an empty result. For example, [spot, ad with an unsupported type, spot]
            // gives [spot, spot].
            val result = ArrayList<SpotWithMeta>()
            spots.forEach { spot ->
                // 100 marks an ad spot
                if (spot.type == SpotType.AD) {
                    // skip Ads for donors or with an unsupported ad type
                    if (IAPHelper.isDonated(context) || !AdType.allTypes.contains(
                            com.fenrovo.model.AdType.toNewAdType(spot.ad_type)
                    )) {
                        // Acts as continue: the ad is not added, and the loop moves to the next
                        // spot.
                        return@forEach
                    }
                }
                result.add(spot)
            }
            return result
        }
    }
}
