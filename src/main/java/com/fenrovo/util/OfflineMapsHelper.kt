/*
 * Downloads, updates, cancels and deletes offline maps through a popup menu, and builds the
 * on-disk paths for each map. A download marks the map in the repository on a background thread,
 * then enqueues the download job service once that write has finished. A delete first broadcasts a
 * cancel action for the map code, then on a background thread removes the database record, the
 * map's folder and the SK package. The menu shows only the actions that fit the map's state, and
 * download or update first passes a donation guard when the map requires a donation.
 */
package com.fenrovo.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.service.DownloadMapsJobService
import com.zentatec.ngx.packages.SKPackageManager
import java.io.File

object OfflineMapsHelper {

    /**
     * The repository write runs in doInBackground, off the main thread, and the job is enqueued
     * only in onPostExecute, so the job starts after the map is marked for download. The intent
     * passed to the job carries no extras.
     */
    fun startDownloadOfflineMap(context: Context, offlineMap: OfflineMapEntity) {
        object : AsyncTask<OfflineMapEntity, Void?, Boolean>() {
            override fun doInBackground(vararg offlineMaps: OfflineMapEntity): Boolean {
                for (map in offlineMaps) {
                    ServiceLocator.instance(context).dbRepository.startDownloadOfflineMap(map)
                }
                return true
            }

            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                DownloadMapsJobService.enqueueWork(context, Intent())
            }
        }.execute(offlineMap)
    }

    fun deleteOfflineMap(context: Context, offlineMap: OfflineMapEntity) {
        // cancel download
        val intentCancel = Intent("com.valrotor.bbmap.ACTION_CANCEL_DOWNLOAD")
        intentCancel.putExtra("pref_package_code", offlineMap.code)
        context.sendBroadcast(intentCancel)

        // Delete offline map
        object : AsyncTask<String, Void?, Void?>() {
            override fun doInBackground(vararg codes: String): Void? {
                for (code in codes) {
                    ServiceLocator.instance(context).dbRepository.deleteOfflineMap(code)

                    // Delete files from storage
                    val offlineMapDir = getOfflineMapDir(context, code)
                    deleteFilesRecursive(offlineMapDir)

                    // Delete SKMaps
                    if (context.applicationContext is Application) {
                        val skMapInitializer = SKMapInitializer()
                        val application = context.applicationContext as Application
                        if (skMapInitializer.init(application)) {
                            SKPackageManager.getInstance().deleteOfflinePackage(offlineMap.code)
                        }
                    }
                }
                return null
            }
        }.execute(offlineMap.code)
    }

    /**
     * Depth-first: children go before their directory, because File.delete removes only empty
     * directories. A path that does not exist is a no-op, and delete results are ignored.
     */
    fun deleteFilesRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory) {
                for (child in fileOrDirectory.listFiles()) deleteFilesRecursive(child)
            }
            fileOrDirectory.delete()
        }
    }

    fun popupOfflineMapMenu(view: View, offlineMap: OfflineMapEntity) {
        val context = view.context
        val popup = PopupMenu(context, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.skmap_actions, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_download -> {
                        // A refused guard returns true, which consumes the click without starting
                        // a download.
                        if (offlineMap.isDonationNeeded(context)) {
                            val canDownload = ContextUtils.donationGuard(context)
                            if (!canDownload) {
                                return true
                            }
                        }

                        startDownloadOfflineMap(context, offlineMap)

                        AnalyticsHelper.sendUIEvent("click", "download map")
                    }

                    R.id.action_update -> {
                        if (offlineMap.isDonationNeeded(context)) {
                            val canDownload = ContextUtils.donationGuard(context)
                            if (!canDownload) {
                                // When the guard refuses an update, the map is deleted instead of
                                // kept, and the event is logged as "delete map".
                                deleteOfflineMap(context, offlineMap)

                                AnalyticsHelper.sendUIEvent("click", "delete map")
                                return true
                            }
                        }

                        startDownloadOfflineMap(context, offlineMap)

                        AnalyticsHelper.sendUIEvent("click", "update map")
                    }

                    R.id.action_delete -> {
                        deleteOfflineMap(context, offlineMap)

                        AnalyticsHelper.sendUIEvent("click", "delete map")
                    }

                    R.id.action_cancel_download -> {
                        deleteOfflineMap(context, offlineMap)

                        AnalyticsHelper.sendUIEvent("click", "cancel download map")
                    }
                }
                return true
            }
        })
        val menuItems = popup.menu
        val download = menuItems.findItem(R.id.action_download)
        val delete = menuItems.findItem(R.id.action_delete)
        val cancelDownload = menuItems.findItem(R.id.action_cancel_download)
        val update = menuItems.findItem(R.id.action_update)
        // All four items are hidden first, and then at most one branch turns some back on.
        // Example: state 0 shows download only; state 1 or 2 shows cancel; state 4 with hasUpdate
        // shows update and delete; state 3 shows nothing.
        delete.isVisible = false
        download.isVisible = false
        cancelDownload.isVisible = false
        update.isVisible = false
        if (offlineMap.state == 0) {
            download.isVisible = true
        } else if (offlineMap.state != 4 && offlineMap.state != 6) {
            if (offlineMap.state == 2 || offlineMap.state == 1) {
                cancelDownload.isVisible = true
            }
        } else {
            if (offlineMap.hasUpdate) {
                update.isVisible = true
            }
            delete.isVisible = true
        }
        popup.show()
    }

    fun getOfflineMapDir(context: Context, code: String): File {
        // The leading slash in the child path still resolves under filesDir, so code "xy" gives
        // filesDir/maps/xy.
        return File(context.filesDir.absoluteFile, "/maps/$code")
    }

    /**
     * The skmap, spots and thumbs folders sit inside the map folder, so deleteFilesRecursive on
     * that folder removes them too.
     */
    fun getSKMapDir(context: Context, code: String): File {
        return File(getOfflineMapDir(context, code), "skmap")
    }

    fun getSpotsDir(context: Context, code: String): File {
        return File(getOfflineMapDir(context, code), "spots")
    }

    fun getThumbsDir(context: Context, code: String): File {
        return File(getOfflineMapDir(context, code), "thumbs")
    }

}
