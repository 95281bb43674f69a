/*
 * Creates a new SpotListInRegionDataSource with the same query each time the paging library asks
 * for one. It also publishes each new source through sourceLiveData, so observers can reach the
 * source that is currently active.
 */
package com.valrotor.bbmap.repository.remote

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.fenrovo.android.vbapi.VbApiClient
import com.google.android.gms.maps.model.LatLng

class SpotListInRegionDataSourceFactory(
    private val vbApiClient: VbApiClient,
    private val dbMapDataRepository: DbMapDataRepository,
    val gtype: String,
    val gid: String,
    val filters: Array<String>?,
    val tag: String?,
    val pinnedGooglePlace: SpotWithMeta?,
    val distanceFrom: LatLng?,
    val orderType: String
) : DataSource.Factory<Int, SpotWithMeta>() {
    /**
     * Holds the most recently created source. The value is posted, so an observer may briefly
     * still see the previous one.
     */
    val sourceLiveData = MutableLiveData<SpotListInRegionDataSource>()
    override fun create(): SpotListInRegionDataSource {
        val source =
            SpotListInRegionDataSource(
                vbApiClient,
                dbMapDataRepository,
                gtype,
                gid,
                filters,
                tag,
                pinnedGooglePlace,
                distanceFrom,
                orderType
            )
        // postValue can be called from any thread, whereas setValue needs the main thread, and
        // create is not tied to the main thread.
        sourceLiveData.postValue(source)
        return source
    }
}
