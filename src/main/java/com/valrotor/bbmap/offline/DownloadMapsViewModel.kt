/*
 * Turns a map center into a paged list of offline maps. Each value posted to mapCenter replaces
 * the previous repository query, and offlineMaps emits nothing until a center has been set.
 */
package com.valrotor.bbmap.offline

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.repository.ServiceLocator
import com.google.android.gms.maps.model.LatLng

class DownloadMapsViewModel(application: Application) : AndroidViewModel(application) {
    val mapCenter: MutableLiveData<LatLng> = MutableLiveData()

    val offlineMaps: LiveData<PagedList<OfflineMapEntity>> =
        mapCenter.switchMap {
            // The repository's source for this center is turned into LiveData that loads pages of
            // 10 entities.
            return@switchMap ServiceLocator.instance(application).dbRepository.getOfflineMaps(it)
                .toLiveData(pageSize = 10)
        }
}
