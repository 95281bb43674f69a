/*
 * Callback pair that reports whether an ad load succeeded or failed with an integer code.
 */
package com.zenbevio.android.common.ui.ads

interface AdTaskListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(errorCode: Int)
}
