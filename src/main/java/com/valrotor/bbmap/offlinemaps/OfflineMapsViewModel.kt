/*
 * Exposes the offline maps from the DAO's getUsedOfflineMaps query as paged LiveData, built once
 * per ViewModel from the app's Room database.
 */
package com.valrotor.bbmap.offlinemaps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.valrotor.bbmap.db.BBMapRoomDatabase
import com.valrotor.bbmap.db.entity.OfflineMapEntity

class OfflineMapsViewModel (application: Application) : AndroidViewModel(application) {
    /**
     * toLiveData(300) sets the page size, so rows are loaded 300 at a time as the list is
     * scrolled.
     */
    val offlineMaps: LiveData<PagedList<OfflineMapEntity>> = BBMapRoomDatabase.getDatabase(application)
        .offlineMapsDao().getUsedOfflineMaps().toLiveData(300)
}
