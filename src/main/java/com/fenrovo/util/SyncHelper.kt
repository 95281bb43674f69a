/*
 * Enqueues the sync job service when the network is connected and, on builds where custom_locale
 * is true, only if the local setting is enabled. Both entry points check the same condition and
 * differ only in whether the intent asks for saves only.
 */
package com.fenrovo.util

import android.content.Context
import android.content.Intent
import com.valrotor.bbmap.R
import com.valrotor.bbmap.service.SyncJobService
import kotlin.jvm.JvmStatic

object SyncHelper {

    fun requestSyncAllData(context: Context) {
        val hasInternet = ContextUtils.isNetworkConnected(context)

        // sync with server conditions:
        // - custom build
        // - internet is enabled
        // - localized enabled
        val isCustomBuild = context.resources.getBoolean(R.bool.custom_locale)
        // Example: a non-custom build with a network always syncs; a custom build with a network
        // but the local setting off skips; no network always skips.
        val syncAllData = hasInternet
                && (!isCustomBuild || ContextUtils.hasSetLocalEnabled(context))

        if (syncAllData) {
            val intent = Intent()
            SyncJobService.enqueueWork(context, intent)
        }
    }

    @JvmStatic
    fun requestSyncSaves(context: Context) {
        val hasInternet = ContextUtils.isNetworkConnected(context)

        // sync with server conditions:
        // - custom build
        // - internet is enabled
        // - localized enabled
        val isCustomBuild = context.resources.getBoolean(R.bool.custom_locale)
        val syncSaves = hasInternet
                && (!isCustomBuild || ContextUtils.hasSetLocalEnabled(context))

        if (syncSaves) {
            val intent = Intent()
            // This flag is the only difference from requestSyncAllData, which sends an empty
            // intent.
            intent.putExtra("extra_saves_only", true)
            SyncJobService.enqueueWork(context, intent)
        }
    }

}
