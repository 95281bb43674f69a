/*
 * Creates SpotListDataSource instances that all carry this factory's fixed query parameters, and
 * posts each new source to sourceLiveData so observers can reach the current one.
 */
package com.valrotor.bbmap.repository.remote

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.fenrovo.android.vbapi.VbApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SpotListDataSourceFactory(private val vbApiClient: VbApiClient, private val dbMapDataRepository: DbMapDataRepository, val bounds : LatLngBounds?, val zoom : Float, val filters:Array<String>?, val tag:String?, val pinnedGooglePlace: SpotWithMeta?, val distanceFrom:LatLng?, val orderType:String) : DataSource.Factory<Int, SpotWithMeta>() {

    /**
     * Holds the most recently created source.
     */
    val sourceLiveData: MutableLiveData<SpotListDataSource> = MutableLiveData()

    override fun create(): SpotListDataSource {
        val source = SpotListDataSource(vbApiClient, dbMapDataRepository, bounds, zoom, filters, tag, pinnedGooglePlace, distanceFrom, orderType)
        // postValue hands the value to the main thread later, so observers may see it after create
        // has returned.
        sourceLiveData.postValue(source)
        return source
    }
}
