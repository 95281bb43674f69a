package com.zenbevio.android.common.ui.ads

import android.content.Context
import com.zenbevio.android.common.R

/**
 * Hands out one LoadAdTask per ad row and takes them back when the list is replaced, so a later
 * list can reuse a task (and its loaded ad) of the same type and id.
 */
class AdViewRecycler(internal val context: Context) {
    var fbNativeBannerAdLayoutResId: Int = R.layout.ad_fb_native_banner
    var gmaNativeAdLayoutResId: Int = R.layout.admob_ad
    internal var keyword: String? = null
        private set
    private val recycledTasks = ArrayList<LoadAdTask>()

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    /**
     * Null for a type this library cannot show.
     */
    fun obtainAdTask(newAdType: String, adId: String, refresh: Int): LoadAdTask? {
        if (!AdType.allTypes.contains(newAdType)) {
            return null
        }
        val task = recycledTasks.firstOrNull { it.adType == newAdType && it.adId == adId }?.also {
            recycledTasks.remove(it)
        } ?: LoadAdTask(newAdType, adId, this)
        return task
    }

    fun recycleAdTask(task: LoadAdTask) {
        task.recycle()
        recycledTasks.add(task)
    }
}
