/*
 * Sets up process-wide services when the application starts: settings and context helpers, the
 * analytics instance, notification channels, a map SDK update request, and the Places client. The
 * companion holds the channel ids that notifications are posted to. Its analytics property keeps
 * no state of its own and forwards to the base class's shared field. onCreate calls the base class
 * first, then runs each setup step once per process start.
 */
package com.valrotor.bbmap

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.webkit.WebView
import androidx.preference.PreferenceManager
import com.fenrovo.android.BzSettings
import com.fenrovo.util.ContextUtils
import com.google.android.libraries.places.api.Places
import com.google.firebase.analytics.FirebaseAnalytics
import com.zentatec.ngx.SKMaps
import com.zenbevio.android.common.ui.BaseApplication

class BzApplication : BaseApplication() {

    companion object {
        const val CHANNEL_SYNC = "channel_sync"
        const val CHANNEL_DOWNLOAD = "channel_download"
        /**
         * Reads and writes go straight through to BaseApplication.firebaseAnalytics.
         */
        var firebaseAnalytics: FirebaseAnalytics?
            get() = BaseApplication.firebaseAnalytics
            set(value) { BaseApplication.firebaseAnalytics = value }
    }

    private val SKMAP_VERSION = "3.3.1_20200617"

    override fun onCreate() {
        super.onCreate()
        BzSettings.init(this)
        ContextUtils.init(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        initNotificationChannels()
        WebView.setWebContentsDebuggingEnabled(false)
        // Ask the map SDK to update once whenever the stored SDK version differs.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("skmap_version", "") != SKMAP_VERSION) {
            SKMaps.getInstance().setUpdateToLatestSDKVersion(true)
            // Storing the version means the update request repeats only after SKMAP_VERSION
            // changes.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("skmap_version", SKMAP_VERSION).apply()
        }
        Places.initialize(this, getString(R.string.google_api_key))
    }

    private fun initNotificationChannels() {
        // Notification channels exist only from Android O, so older versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = getSystemService(NotificationManager::class.java)
        NotificationChannel(
            CHANNEL_SYNC,
            getString(R.string.channel_name_sync),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // A null sound makes notifications on this channel silent.
            setSound(null, null)
            nm.createNotificationChannel(this)
        }
        // The download channel is created only when none is registered yet.
        val existing = nm.getNotificationChannel(CHANNEL_DOWNLOAD)
        if (existing == null) {
            NotificationChannel(
                CHANNEL_DOWNLOAD,
                getString(R.string.channel_name_download),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                setSound(null, null)
                nm.createNotificationChannel(this)
            }
        } else {
            existing.setSound(null, null)
        }
    }
}
