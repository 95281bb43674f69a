/*
 * Builds a new IAPDataSource each time paging asks, on the first build and after every invalidate,
 * and posts it to sourceLiveData so IAPViewModel can reach and invalidate the current source.
 */
package com.fenrovo.android.iap

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

class IAPDataSourceFactory(
    private val application: Application
) : DataSource.Factory<Any, Any>() {
    val sourceLiveData = MutableLiveData<IAPDataSource>()
    override fun create(): IAPDataSource {
        val source = IAPDataSource(
            application
        )
        sourceLiveData.postValue(source)
        return source
    }

}
