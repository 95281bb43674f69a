/*
 * Paging factory that builds a new SpotThreadListDataSource on each create call, with whatever
 * value type holds at that moment.
 */
package com.valrotor.bbmap.spot

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.SpotDetailResult

class SpotThreadListDataSourceFactory(private val vbApiClient: VbApiClient,
                                      val spotDetail: SpotDetailResult?,
                                      var type: String
) : DataSource.Factory<Int, Any>() {
    val sourceLiveData = MutableLiveData<SpotThreadListDataSource>()

    override fun create(): SpotThreadListDataSource {
        val source = SpotThreadListDataSource(vbApiClient, spotDetail, type)
        // postValue hands the new source to observers on the main thread, so observers of
        // sourceLiveData can reach the source now in use.
        sourceLiveData.postValue(source)
        return source
    }
}
