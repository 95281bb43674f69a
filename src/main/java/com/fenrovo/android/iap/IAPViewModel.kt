/*
 * Exposes the purchase list as LiveData of PagedList, backed by IAPDataSourceFactory, and lets
 * callers force a full reload.
 */
package com.fenrovo.android.iap

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData

class IAPViewModel(application: Application) : AndroidViewModel(application) {
    private val dataSourceFactory = IAPDataSourceFactory(application)
    val data: LiveData<PagedList<Any>> = dataSourceFactory.toLiveData(pageSize = 50)

    fun invalidate() {
        // Before any source has been posted, value is null and the call does nothing.
        dataSourceFactory.sourceLiveData.value?.invalidate()
    }
}
