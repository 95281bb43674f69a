/*
 * Loads the purchase list in two steps. The initial load returns only a cover item. loadAfter,
 * keyed by that cover, asks IAPHelper for product details, wraps each one in a SkuDetailsViewModel
 * and appends an InfoButton when subscription ids exist.
 */
package com.fenrovo.android.iap

import android.app.Application
import androidx.paging.ItemKeyedDataSource

class IAPDataSource(val application: Application) :
    ItemKeyedDataSource<Any, Any>() {

    /**
     * Each item is its own key, so loadAfter receives the last loaded item.
     */
    override fun getKey(item: Any): Any {
        return item
    }

    override fun loadInitial(
        params: LoadInitialParams<Any>,
        callback: LoadInitialCallback<Any>
    ) {
        callback.onResult(arrayListOf<Any>(IAPCoverViewModel()))
    }

    override fun loadAfter(
        params: LoadParams<Any>,
        callback: LoadCallback<Any>
    ) {
        // Only the cover triggers a fetch. After the products page, the key is a product or
        // InfoButton, and the callback is never called, so paging stops.
        if (params.key !is IAPCoverViewModel) {
            return
        }
        IAPHelper.getInstance()?.onInit {
            it.queryItemsAsync {
                val result = ArrayList<Any>()
                it.forEach {
                    result.add(
                        SkuDetailsViewModel(
                            application.applicationContext,
                            it
                        )
                    )
                }
                if (IAPHelper.ALL_SUB_SKUS.isNotEmpty()) {
                    result.add(InfoButton())
                }
                callback.onResult(result)
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Any>,
        callback: LoadCallback<Any>
    ) {
    }

    class IAPCoverViewModel

    class InfoButton
}
