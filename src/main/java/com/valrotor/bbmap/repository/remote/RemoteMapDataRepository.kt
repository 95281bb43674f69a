/*
 * Serves the map's paged spot lists and search suggestions from the remote API. Each method wraps
 * a data-source factory into LiveData of PagedList. The two spot queries share one paging config
 * and hand the database repository to their factories. Suggestions use a page size of 10 instead.
 * linker forwards a Google place id straight to the client.
 */
package com.valrotor.bbmap.repository.remote

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.MapDataRepository
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.vbapi.linker
import com.fenrovo.android.vbapi.VbApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class RemoteMapDataRepository(private val vbApiClient: VbApiClient, private val dbMapDataRepository: DbMapDataRepository) : MapDataRepository {

    companion object {
        // Number of items each page
        private const val PAGE_SIZE = 30
    }

    /**
     * With PAGE_SIZE 30, the first load asks for 30 items and each later page for 30. The next
     * page is fetched once the list is within 15 items of its end.
     */
    private val config: PagedList.Config = PagedList.Config.Builder()
            .setPrefetchDistance(PAGE_SIZE / 2)
            .setPageSize(PAGE_SIZE)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .build()

    override fun spotsInBounds(bounds: LatLngBounds?, zoom: Float, filters: Array<String>?, tag: String?, pinnedGooglePlace: SpotWithMeta?, savedOnly: Boolean, noteOnly: Boolean, distanceFrom: LatLng?, orderType: String): LiveData<PagedList<SpotWithMeta>> =
            SpotListDataSourceFactory(vbApiClient, dbMapDataRepository, bounds, zoom, filters, tag, pinnedGooglePlace, distanceFrom, orderType).toLiveData(config)

    /**
     * The region is picked by gtype and gid rather than by map bounds and zoom. Otherwise it takes
     * the same filters, pin, distance and order inputs and the same config as spotsInBounds.
     */
    override fun spotsInRegion(gtype: String, gid: String, filters: Array<String>?, tag: String?, pinnedGooglePlace: SpotWithMeta?, distanceFrom: LatLng?, orderType: String): LiveData<PagedList<SpotWithMeta>> =
            SpotListInRegionDataSourceFactory(vbApiClient, dbMapDataRepository, gtype, gid, filters, tag, pinnedGooglePlace, distanceFrom, orderType).toLiveData(config)

    override fun querySpotPredictions(query: String, suggestions: Array<SearchSugg>): LiveData<PagedList<SearchSugg>> =
    // Number of items each page
            SearchSuggDataSourceFactory(vbApiClient, query, suggestions).toLiveData(10)


    /**
     * This is a suspend call, so it must run inside a coroutine. It passes "google" as the source
     * together with the place id.
     */
    suspend fun linker(googlePlaceId: String) =
            vbApiClient.linker("google", googlePlaceId)

}
