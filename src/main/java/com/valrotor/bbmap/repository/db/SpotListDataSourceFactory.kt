/*
 * Builds a new SpotListDataSource from the same bounds, filters, tag, pinned place, saved and note
 * flags and ordering on each create call. A source the pager creates again therefore runs the same
 * query, and each new source is posted to sourceLiveData.
 */
package com.valrotor.bbmap.repository.db

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SpotListDataSourceFactory(private val repository: DbMapDataRepository, val bounds: LatLngBounds?, val zoom: Float, val filters: Array<String>?, val tag: String?, val pinnedGooglePlace: SpotWithMeta?, val savedOnly: Boolean, val noteOnly: Boolean, val distanceFrom: LatLng?, val orderType: String)  : DataSource.Factory<Int, SpotWithMeta>() {
    val sourceLiveData = MutableLiveData<SpotListDataSource>()

    override fun create(): SpotListDataSource {
        val source = SpotListDataSource(repository, bounds, zoom, filters, tag, pinnedGooglePlace, savedOnly, noteOnly, distanceFrom, orderType)
        // postValue delivers on the main thread later, so create may run off the main thread.
        sourceLiveData.postValue(source)
        return source
    }
}
