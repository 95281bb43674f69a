/*
 * Mutable settings for one ad slot, which keep these defaults until a caller sets them.
 */
package com.zenbevio.android.common.ui.ads

class AdData {
    var adTask: LoadAdTask? = null
    var adType: String = "FB_NATIVE"
    var adId: String = ""
    var adRefreshTime: Int = 30
}
