/*
 * Receives the ads initialization result and ignores it, serving only as the required completion
 * callback.
 */
package com.valrotor.bbmap

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal object InitializationCompleteListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // do nothing.
    }
}
