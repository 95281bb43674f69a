/*
 * Reacts to API client initialization by asking whether the device is in China, toggling China
 * mode and refreshing connectivity, and by requesting a data sync.
 */
package com.valrotor.bbmap

import com.android.volley.Response
import com.valrotor.bbmap.vbapi.isInChina
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.SyncHelper

class ApiInitListener(private val activity: MainActivity): VbApiClientOnInitListener {
    override fun onInit() {
        activity.mApiClient.isInChina(Response.Listener {
            ContextUtils.enableChinaMode(activity, it.iscn)
            activity.onConnectivityChanged()
        })
        // This sync request does not wait for the China check reply; once mInitialized is true,
        // only saves are synced.
        if (activity.mInitialized) {
            SyncHelper.requestSyncSaves(activity)
        } else {
            SyncHelper.requestSyncAllData(activity)
        }
    }
}
