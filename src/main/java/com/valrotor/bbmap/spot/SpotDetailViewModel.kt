/*
 * A view model that turns a selected spot into an enriched detail result and a paged thread list.
 * Posting a spot through updateSpot runs the switchMap chain: it resolves the detail, emits it,
 * builds a thread data source factory from it, then pages threads from that factory. The
 * threadType filter is shared state, read when each factory is built and pushed into the current
 * factory on change.
 */
package com.valrotor.bbmap.spot

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.vbapi.getSpotDetail
import com.valrotor.bbmap.vbapi.linker
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.SpotDetailResult
import com.fenrovo.util.ContextUtils

class SpotDetailViewModel(application: Application) : AndroidViewModel(application) {
    internal val apiClient = VbApiClient.getInstance(application)
    val spot = MutableLiveData<SpotWithMeta>()

    private var threadType = "all"

    val spotDetail: LiveData<SpotDetailResult?> = spot.switchMap {
            liveData {
            var spotId: String? = null
            var spotDetail: SpotDetailResult? = null

            // A spot with no id but a place_id is linked through the google linker; a blank link
            // result falls back to the local record.
            if (it.id.isBlank() && !it.place_id.isNullOrBlank()) {
                spotId = apiClient.linker("google", it.place_id ?: "")
                if (spotId.isNullOrBlank()) {
                    spotDetail = SpotDetailResult().apply { this.detail = it }
                } else {
                    spotDetail = apiClient.getSpotDetail(spotId)
                }
            } else if (ContextUtils.isOnlineMode(apiClient.context) && !it.id.isBlank()) {
                // Only online mode fetches by id; offline or id-less spots use the local record
                // instead.
                spotDetail = apiClient.getSpotDetail(it.id)
            } else {
                spotDetail = SpotDetailResult().apply { this.detail = it }
            }

            spotDetail?.apply {
                detail?.let { detailLet ->
                    val serviceLocator = ServiceLocator.instance(application)
                    val db = serviceLocator.dbRepository

                    detailLet.gazetteer = db.queryGazetteer(
                        detailLet.country_id,
                        detailLet.concept_id,
                        detailLet.state_id,
                        detailLet.city_id,
                        detailLet.area_id,
                        false
                    )
                    //Add save status and note
                    db.querySpotMeta(detailLet.id).let { metaList ->
                        detailLet.save = metaList.find { m -> m.meta_key == "spot_saved" }?.meta_value == "1"
                        // A missing note meta stays null, and save is true only when the
                        // spot_saved value equals "1".
                        detailLet.note = metaList.find { m -> m.meta_key == "spot_note" }?.meta_value
                    }
                }
            }
            emit(spotDetail)

        }
    }

    val dataSourceFactory = spotDetail.map {
        // threadType is read when each factory is created, so a new spot gets the current filter.
        SpotThreadListDataSourceFactory(apiClient, it, threadType)
    }
    val data = dataSourceFactory.switchMap {
        // With a page size of 10 and a prefetch distance of 5, the next page loads once 5 items
        // remain.
        val config = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(10)
            .setPrefetchDistance(5)
            .build()
        it.toLiveData(config)
    }

    fun updateSpot(spotsEntity: SpotWithMeta) {
        // Resetting before postValue means the factory built for the new spot starts with "all".
        threadType = "all"
        spot.postValue(spotsEntity)
    }

    fun updateThreadTypeFilter(threadType: String) {
        this.threadType = threadType
        dataSourceFactory.value?.type = threadType
        // Invalidating makes paging rebuild the data source, which picks up the factory's new
        // type.
        data.value?.dataSource?.invalidate()
    }
}
