/*
 * Callback interface with a single no-argument method, onInit, for implementers.
 */
package com.fenrovo.android.vbapi

interface VbApiClientOnInitListener {
    fun onInit()
}
