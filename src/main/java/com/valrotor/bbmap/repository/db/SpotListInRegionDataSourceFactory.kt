/*
 * Builds a new SpotListInRegionDataSource for the same region type and id, filters, pinned place
 * and ordering on each create call. Each new source is posted to sourceLiveData, so observers
 * always get the latest one.
 */
package com.valrotor.bbmap.repository.db

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.google.android.gms.maps.model.LatLng

class SpotListInRegionDataSourceFactory(private val repository: DbMapDataRepository, val gtype: String, val gid: String, val filters: Array<String>?, val tag: String?, val pinnedGooglePlace: SpotWithMeta?, val distanceFrom: LatLng?, val orderType: String)  : DataSource.Factory<Int, SpotWithMeta>() {
    val sourceLiveData = MutableLiveData<SpotListInRegionDataSource>()

    override fun create(): SpotListInRegionDataSource {
        val source = SpotListInRegionDataSource(repository, gtype, gid, filters, tag, pinnedGooglePlace, distanceFrom, orderType)
        // postValue is asynchronous, so observers can receive the source after create has returned
        // it.
        sourceLiveData.postValue(source)
        return source
    }
}
