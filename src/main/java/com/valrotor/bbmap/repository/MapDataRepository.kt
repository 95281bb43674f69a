/*
 * Declares the spot queries the map screens run. Each returns paged LiveData, so results load in
 * pages and observers see updates. getRepository returns either the database or the remote
 * implementation behind this one type.
 */
package com.valrotor.bbmap.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

interface MapDataRepository {

    /**
     * Returns spots for the given bounds and zoom. Results are shaped by the filters, tag, saved
     * and note flags, an optional pinned place and a distance origin, and orderType selects the
     * sort.
     */
    fun spotsInBounds(bounds: LatLngBounds?,
                      zoom: Float,
                      filters: Array<String>?,
                      tag: String?,
                      pinnedGooglePlace: SpotWithMeta?,
                      savedOnly: Boolean,
                      noteOnly: Boolean,
                      distanceFrom: LatLng?,
                      orderType: String
    ): LiveData<PagedList<SpotWithMeta>>

    /**
     * Takes the same inputs as spotsInBounds, but selects by gtype and gid instead of bounds and
     * has no saved or note flags.
     */
    fun spotsInRegion(gtype: String,
                      gid: String,
                      filters: Array<String>?,
                      tag: String?,
                      pinnedGooglePlace: SpotWithMeta?,
                      distanceFrom: LatLng?,
                      orderType: String
    ): LiveData<PagedList<SpotWithMeta>>

    // PREDICTIONS
    fun querySpotPredictions(
        query: String
        , suggestions: Array<SearchSugg>
    ): LiveData<PagedList<SearchSugg>>
}
