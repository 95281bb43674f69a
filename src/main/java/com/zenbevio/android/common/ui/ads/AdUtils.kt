package com.zenbevio.android.common.ui.ads

/**
 * The switch for every ad of the app: off once the user has donated.
 */
object AdUtils {
    @Volatile
    internal var isEnabled = true
        private set

    fun setAdEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}
