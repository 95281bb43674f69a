package com.zenbevio.android.common.ui.ads

import android.view.ViewGroup

/**
 * One ad of a row list: run() requests it, and setAdContainer() names the container of the row
 * that currently shows it. Without a loaded ad the container stays empty.
 */
class LoadAdTask internal constructor(
    val adType: String,
    val adId: String
) {
    private var adContainer: ViewGroup? = null

    fun setAdContainer(container: ViewGroup?) {
        // A recycled row may still hold the view of another ad.
        container?.removeAllViews()
        adContainer = container
    }

    fun run() {
        if (!AdUtils.isEnabled) {
            return
        }
        // No ad network SDK is linked into this build (its stand-ins hold only view classes), so
        // no ad is requested and the row's container stays empty.
    }

    /**
     * Called by AdViewRecycler when the row list no longer shows this ad.
     */
    internal fun recycle() {
        adContainer?.removeAllViews()
        adContainer = null
    }
}
