/*
 * Downloads queued offline map packages in the background, each as three parts: a map data file,
 * an encrypted spots archive and a thumbnails archive. onHandleWork loads the queued maps from the
 * database into a map keyed by package code, then runs one DownloadMapTask per entry, one after
 * another. A broadcast receiver registered in onCreate looks up that same map to flag a task as
 * cancelled. Each task fetches the part URLs, then downloads the parts strictly in order and stops
 * at the first failure. As it goes it writes per-part state, versions and byte counts to the
 * offline_maps table and updates a per-map progress notification.
 */
package com.valrotor.bbmap.service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.sqlite.db.SimpleSQLiteQuery
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.dao.OfflineMapsDao
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.offlinemaps.OfflineMapsActivity
import com.valrotor.bbmap.provider.BzMapContract
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.vbapi.queryOfflineMapPaths
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.OfflineMapsHelper
import com.fenrovo.util.SKMapInitializer
import com.google.gson.Gson
import com.zentatec.ngx.packages.SKPackageManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking

/**
 * Runs as a JobIntentService, so onHandleWork executes on a background thread while the cancel
 * receiver runs on the main thread; mQueue is the state they share.
 */
class DownloadMapsJobService : JobIntentService() {

    companion object {
        const val ACTION_CANCEL_DOWNLOAD = "com.valrotor.bbmap.ACTION_CANCEL_DOWNLOAD"
        const val EXTRA_PACKAGE_CODE = "pref_package_code"
        const val SKM_FILE_EXTENSION = ".skm"
        private val TAG = DownloadMapsJobService::class.java.simpleName
        /**
         * JobIntentService expects every enqueue for one service class to use the same job id, and
         * this constant keeps them equal.
         */
        private const val JOB_ID = 1001

        /**
         * Each enqueued intent makes onHandleWork rebuild the whole queue from the database; the
         * intent's own extras are not read there.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, DownloadMapsJobService::class.java, JOB_ID, work)
        }
    }

    private lateinit var mApiClient: VbApiClient
    private lateinit var offlineMapDao: OfflineMapsDao

    /**
     * Keyed by package code; if two queued rows share a code, only the last task stays. A
     * concurrent map is used because the worker thread fills it while the receiver thread reads
     * it.
     */
    private val mQueue = ConcurrentHashMap<String, DownloadMapTask>()

    private var mReceiver: BroadcastReceiver? = null

    override fun onCreate() {
        super.onCreate()
        mApiClient = VbApiClient.getInstance(this.applicationContext)
        offlineMapDao = ServiceLocator.instance(applicationContext).dbRepository.db.offlineMapsDao()

        // The null check keeps the receiver from being registered twice, so the single unregister
        // in onDestroy matches it.
        if (mReceiver == null) {
            mReceiver =  object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    // Only a task currently in mQueue under that code is flagged, and an unknown
                    // code is ignored. Cancelling just sets a flag, which the running download
                    // checks between buffer reads.
                    if(ACTION_CANCEL_DOWNLOAD.equals(action)) {
                        val pkgCode = intent.getStringExtra(EXTRA_PACKAGE_CODE)
                        val task = mQueue[pkgCode]
                        if(task != null)
                            task.cancel()
                    }
                }
            }

            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_CANCEL_DOWNLOAD)
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering the
            // cancel action; older versions take the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(mReceiver, intentFilter)
            }
        }

    }

    override fun onHandleWork(intent: Intent) {
        val queuedMaps = ServiceLocator.instance(this).dbRepository.getQueuedOfflineMaps()

        // Clearing first drops tasks from an earlier run, so a cancel broadcast only reaches maps
        // queued now.
        mQueue.clear()

        for (queuedMap in queuedMaps) {
            mQueue[queuedMap.code] = DownloadMapTask(this, mApiClient,
                    offlineMapDao, queuedMap)

        }

        // The SK map engine is initialized only when something is queued. If that fails, no task
        // runs and the queued rows keep their current state.
        if(mQueue.size > 0) {
            val couldInit = SKMapInitializer().init(application)
            if (!couldInit) {
                stopForeground(true)
                return
            }
        }

        // Tasks run sequentially on this thread. ConcurrentHashMap iteration order is unspecified,
        // so maps are not necessarily fetched in database order.
        for (entry in mQueue.entries) {
            entry.value.run()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        if(mReceiver != null) unregisterReceiver(mReceiver)
    }

    /**
     * Receives the cumulative byte count of the current file, including any bytes resumed from
     * disk.
     */
    interface DownloadProgressListener{
        fun onProgress(downloadedSize: Long)
    }

    /**
     * Downloads one map's three parts. It mutates the passed entity's size fields so that
     * updateNotification can sum them.
     */
    class DownloadMapTask constructor (private val mContext: Context,
                                       private val apiClient: VbApiClient,
                                       private val offlineMapDao: OfflineMapsDao,
                                       private val offlineMap: OfflineMapEntity): Runnable {

        private var isRunning = false
        /**
         * Volatile because cancel() is called from the receiver thread while run() reads the flag
         * on the worker thread.
         */
        @Volatile private var mCancelled = false

        private lateinit var mNotifyManager: NotificationManagerCompat
        private lateinit var mBuilder: NotificationCompat.Builder
        /**
         * Uses the map's row id, so each map gets its own notification and a later notify replaces
         * the earlier one.
         */
        private val NOTIFY_ID: Int = offlineMap.id

        fun isRunning(): Boolean = isRunning

        override fun run() {
            // A task cancelled before its turn is skipped without touching the database or any
            // files.
            if(mCancelled) return
            isRunning = true

            download()

            isRunning = false
        }

        private fun download() {

            // Overall state goes to 2 before any network work, and is set to 4 or 0 on every path
            // below.
            offlineMapDao.updateOfflineMapState(offlineMap.code, 2)
            val pkgIntent = Intent(mContext, OfflineMapsActivity::class.java)
            val contentIntent = PendingIntent.getActivity(mContext, 0, pkgIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            mNotifyManager = NotificationManagerCompat.from(mContext)
            // The builder must exist before the part downloads start, because their progress
            // listeners call updateNotification.
            mBuilder = NotificationCompat.Builder(mContext, "channel_download")
                    .setContentTitle(mContext.getString(R.string.app_name))
                    .setContentText(String.format(mContext.getString(R.string.pattern_downloading),
                            offlineMap.title))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setColor(mContext.resources.getColor(R.color.marker_spot_bg))
                    .setContentIntent(contentIntent)

            // A null result skips all three parts and falls through to the failure handling below.
            val urlPaths = apiClient.queryOfflineMapPaths(offlineMap.code)

            if(urlPaths != null) {
                offlineMap.spots_dl_path = urlPaths.paths.spotpath
                offlineMap.thumb_dl_path = urlPaths.paths.thumbpath

                // The && chain short-circuits: spots run only after the map file succeeds, and
                // thumbs only after spots.
                if(downloadSKMap(offlineMap) && downloadSpots(offlineMap)
                        && downloadThumbs(offlineMap)) {

                    offlineMapDao.updateOfflineMapState(offlineMap.code, 4)
                    updateNotification(offlineMap)
                    return
                }

            }

            // After a cancel, every part state and byte count is reset to 0 and the package
            // directory is deleted, so the next attempt starts from nothing.
            if(mCancelled) {
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SKM_STATE, 0)
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SPOTS_STATE, 0)
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.THUMB_STATE, 0)
                offlineMapDao.updateSkMapDownloadedSize(offlineMap.code, 0L)
                offlineMapDao.updateSpotsDownloadedSize(offlineMap.code, 0L)
                offlineMapDao.updateThumbsDownloadedSize(offlineMap.code, 0L)
                offlineMapDao.updateOfflineMapState(offlineMap.code, 0)

                val packageDir = OfflineMapsHelper.getOfflineMapDir(mContext, offlineMap.code)
                OfflineMapsHelper.deleteFilesRecursive(packageDir)
            } else {
                // A plain failure resets only the overall state. Partial map or thumbnail files
                // stay on disk, so the next attempt's Range request can resume them.
                offlineMapDao.updateOfflineMapState(offlineMap.code, 0)
                mNotifyManager.cancel(NOTIFY_ID)
            }
        }

        private fun downloadSKMap(offlineMap: OfflineMapEntity): Boolean {
            // The part is skipped when it already reached state 4 for the current version, or when
            // it has no bytes.
            if((offlineMap.skm_state == 4 && offlineMap.skm_version == offlineMap.skm_dl_version) || offlineMap.skm_size == 0L) {
                // Counting the full size keeps the notification percentage correct for parts that
                // are skipped.
                offlineMap.skm_dl_size = offlineMap.skm_size
                offlineMapDao.updateSkMapDownloadedSize(offlineMap.code, offlineMap.skm_size)
                return true
            }

            updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SKM_STATE, 2)

            val url = SKPackageManager.getInstance().getURLInfoForPackageWithCode(offlineMap.code, null, false)
            val packageDir = OfflineMapsHelper.getSKMapDir(mContext, offlineMap.code)
            val skmFile = File(packageDir, offlineMap.code + SKM_FILE_EXTENSION)

            // A partial file left from a different version is deleted, so the Range request
            // restarts at byte 0 instead of appending mismatched bytes.
            if(!TextUtils.isEmpty(offlineMap.skm_version) && offlineMap.skm_version != offlineMap.skm_dl_version
                    && skmFile.exists()) {
                skmFile.delete()
            }
            // Records the version before downloading, so a retry of the same version keeps and
            // resumes the partial file.
            updateOfflineDlVersion(offlineMap, BzMapContract.OfflineMaps.SKM_DL_VERSION, offlineMap.skm_version)

            // mapURL may be null or blank, and then downloadFile returns false without connecting.
            val downloaded = downloadFile(url.mapURL, offlineMap.skm_size, skmFile,
                    object : DownloadProgressListener {
                        override fun onProgress(downloadedSize: Long) {
                            offlineMap.skm_dl_size = downloadedSize
                            updateNotification(offlineMap)
                            offlineMapDao.updateSkMapDownloadedSize(offlineMap.code, downloadedSize)
                        }
                    })

            if(downloaded && !mCancelled) {
                // Registers the whole package directory with SKPackageManager only after the file
                // is complete and the task was not cancelled.
                SKPackageManager.getInstance().addOfflinePackage(packageDir.canonicalPath, offlineMap.code)
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SKM_STATE, 4)
                return true
            }

            if(mCancelled) {
                skmFile.delete()
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SKM_STATE, 0)
                mNotifyManager.cancel(NOTIFY_ID)
            }

            return false
        }

        private fun downloadFile(fromUrl: String?, expectedSize: Long, toFile: File,
                                 listener: DownloadProgressListener):Boolean {
            // Without a URL nothing is written and the part counts as failed.
            if(fromUrl.isNullOrBlank()) return false
            val parentFile = toFile.parentFile
            if(!parentFile.exists()) {
                parentFile.mkdirs()
            }
            Log.d(TAG, "downloading map url=$fromUrl")
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            var success = false
            try {
                val url = URL(fromUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.doInput = true

                // resume from the bytes already on disk
                val rangeHeader = "bytes=${toFile.length()}-"
                // Asks for the bytes from the current file length onward; with no file on disk the
                // length is 0 and the whole file is requested.
                connection.setRequestProperty("Range", rangeHeader)

                connection.connect()


                // A 200 reply sends the full body, so counting restarts at 0 and the stream
                // truncates the file. Any other reply appends after the existing bytes. Example:
                // 3,000 bytes on disk and a 206 reply start totalSize at 3,000 in append mode.
                var totalSize = if (connection.responseCode == HttpURLConnection.HTTP_OK) 0L else toFile.length()
                outputStream = FileOutputStream(toFile, totalSize > 0)
                inputStream = connection.inputStream

                val buffer = ByteArray(1024)
                var len: Int
                var progress = 0

                do {
                    len = inputStream.read(buffer)
                    // Ends at end of stream, since read returns -1, or as soon as the cancel flag
                    // is seen; bytes already written stay on disk.
                    if(len <= 0 || mCancelled) break
                    outputStream.write(buffer, 0, len)
                    totalSize += len
                    // Example: with expectedSize 2,000,000, reaching 20,000 bytes gives 1%. The
                    // listener fires only when the whole percent rises, so about 100 times per
                    // file.
                    val newProgress = ((totalSize.toFloat() * 100) / expectedSize).toInt()
                    if (newProgress > progress) {
                        progress = newProgress
                        listener.onProgress(totalSize)
                    }
                } while(true)
                // Reports the final count even when the last chunk did not raise the percentage.
                listener.onProgress(totalSize)
                // A cancelled read leaves success false even though no exception occurred.
                success = !mCancelled
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: ProtocolException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Both streams are closed on every path, including after an exception.
                try {
                    if (outputStream != null) {
                        outputStream.close()
                    }
                    if (inputStream != null) {
                        inputStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return success
        }

        private fun downloadSpots(offlineMap: OfflineMapEntity): Boolean {
            // The same skip rule as the map file, applied to the spots fields.
            if((offlineMap.spots_state == 4 && offlineMap.spots_version == offlineMap.spots_dl_version) || offlineMap.spots_size == 0L) {
                offlineMap.spots_dl_size = offlineMap.spots_size
                offlineMapDao.updateSpotsDownloadedSize(offlineMap.code, offlineMap.spots_size)
                return true
            }

            updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SPOTS_STATE, 2)
            val packageDir = OfflineMapsHelper.getSpotsDir(mContext, offlineMap.code)
            // The downloaded encrypted archive, the decrypted zip and the JSON file it unpacks to
            // all share the spots directory.
            val spotFile = File(packageDir, offlineMap.code + "-spots.zip")
            val decSpotFile = File(packageDir, offlineMap.code + "-spots-dec.zip")
            val spotFileEntry = File(packageDir, "spots_" + offlineMap.code)
            val thumbDir = OfflineMapsHelper.getThumbsDir(mContext, offlineMap.code)

            if(!TextUtils.isEmpty(offlineMap.spots_version) && offlineMap.spots_version != offlineMap.spots_dl_version
                    && spotFile.exists()) {
                spotFile.delete()
            }
            updateOfflineDlVersion(offlineMap, BzMapContract.OfflineMaps.SPOTS_DL_VERSION, offlineMap.spots_version)

            val downloaded = downloadFile(offlineMap.spots_dl_path, offlineMap.spots_size, spotFile,
                    object : DownloadProgressListener {
                        override fun onProgress(downloadedSize: Long) {
                            offlineMap.spots_dl_size = downloadedSize
                            updateNotification(offlineMap)
                            offlineMapDao.updateSpotsDownloadedSize(offlineMap.code, downloadedSize)
                        }
                    })

            if(downloaded && !mCancelled) {

                try {
                    // The whole archive is read into memory, and the encrypted file is deleted
                    // once its bytes are held.
                    val bytes = ByteArray(spotFile.length().toInt())
                    FileInputStream(spotFile).use { inputStream -> inputStream.read(bytes) }
                    spotFile.delete()

                    // the spots archive is DES encrypted with a key derived from the package code
                    val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
                    // The key is the ASCII bytes of the prefix plus the code. copyOf(8) keeps the
                    // first 8 bytes, so only the code's first four characters count. A
                    // two-character code such as ab gives 6 bytes, padded with two zero bytes.
                    val secretKey = "bbkz${offlineMap.code}".toByteArray(charset = Charset.forName("ASCII"))
                    val desKey = SecretKeySpec(secretKey.copyOf(8), 0, secretKey.copyOf(8).size, "DES")

                    cipher.init(Cipher.DECRYPT_MODE, desKey)
                    // A wrong key or corrupt data raises BadPaddingException or
                    // IllegalBlockSizeException, which leads to the cleanup below.
                    val decBytes = cipher.doFinal(bytes)

                    BufferedOutputStream(FileOutputStream(decSpotFile)).use { decOutputStream ->
                        decOutputStream.write(decBytes)
                        decOutputStream.flush()
                    }

                    val destDir = spotFile.parentFile
                    // The decrypted zip must contain an entry named spots_<code>; if it is
                    // missing, opening it throws FileNotFoundException and the cleanup runs.
                    val success = unpackZip(decSpotFile, destDir)
                    if (success) {
                        decSpotFile.delete()
                        val sb = StringBuilder()
                        BufferedReader(InputStreamReader(FileInputStream(spotFileEntry))).use { inputStreamReader ->
                            do {
                                val line = inputStreamReader.readLine() ?: break
                                sb.append(line).append("\n")
                            } while (true)
                        }

                        spotFileEntry.delete()

                        // The entry holds a JSON array of SpotWithMeta records.
                        val spots = Gson().fromJson(sb.toString(), Array<SpotWithMeta>::class.java)

                        // runBlocking holds the worker thread until every spot has been stored, so
                        // state 4 is only written after all inserts.
                        runBlocking {
                            spots.forEach {
                                it.decodeHtml()

                                // The URI points at the thumbs directory, where downloadThumbs
                                // later unpacks the photos named by photofn.
                                if (!it.photofn.isNullOrBlank() && thumbDir != null) {
                                    val photoFile = File(thumbDir, it.photofn)
                                    it.photo_local_uri = Uri.fromFile(photoFile).toString()
                                }
                                val dbRepost = ServiceLocator.instance(mContext).dbRepository
                                dbRepost.insertOrUpdateSpotDetail(it)
                            }
                        }
                        updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SPOTS_STATE, 4)
                        return true
                    }

                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                } catch (e: NoSuchPaddingException) {
                    e.printStackTrace()
                } catch (e: InvalidKeyException) {
                    e.printStackTrace()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalBlockSizeException) {
                    e.printStackTrace()
                } catch (e: BadPaddingException) {
                    e.printStackTrace()
                }
                // Reached after an unzip failure or any caught exception; it removes every
                // intermediate file and resets the part state.
                spotFile.delete()
                decSpotFile.delete()
                spotFileEntry.delete()
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SPOTS_STATE, 0)
            } else {
                // Unlike the map and thumbnail parts, the partial spots archive is deleted even
                // without a cancel, so spots always restart from byte 0.
                spotFile.delete()
                updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.SPOTS_STATE, 0)
                mNotifyManager.cancel(NOTIFY_ID)
            }

            return false
        }

        private fun unpackZip(zipFile: File, destDir: File): Boolean {
            // Entries are written under destDir, so it must exist first.
            if(!destDir.exists()) destDir.mkdirs()

            var input: InputStream? = null
            var zis: ZipInputStream? = null
            try {
                input = FileInputStream(zipFile)
                zis = ZipInputStream(BufferedInputStream(input))
                var zipEntry: ZipEntry? = null
                val buffer = ByteArray(1024)
                // The lambda assigns the next entry and returns it, so the loop stops when
                // nextEntry returns null.
                while ({ zipEntry = zis.nextEntry; zipEntry }() != null) {
                    val entryName = zipEntry!!.name
                    val outputPath: File
                    val outputStream: FileOutputStream?

                    if(zipEntry!!.isDirectory) {
                        outputPath = File(destDir.canonicalPath, entryName)
                        // security check: canonical path of zip entries must be sub path of destDir
                        if(!outputPath.canonicalPath.startsWith(destDir.canonicalPath)) continue

                        outputPath.mkdirs()
                        zis.closeEntry()
                        continue
                    }

                    outputPath = File(destDir.canonicalPath, entryName)
                    // security check: canonical path of zip entries must be sub path of destDir
                    if(!outputPath.canonicalPath.startsWith(destDir.canonicalPath)) continue

                    // An existing file of the same name is replaced, not merged.
                    if(outputPath.exists()) {
                        outputPath.delete()
                    }

                    outputStream = FileOutputStream(outputPath)
                    var len: Int

                    // use closes each entry's output file before moving to the next entry.
                    outputStream.use {
                        do {
                            len = zis.read(buffer)
                            if (len == -1) {
                                break;
                            }

                            outputStream.write(buffer, 0, len)
                        } while (true)
                    }

                    zis.closeEntry()
                }

                zis.close()
                // Returns true only after every entry was processed without an IOException.
                return true

            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    zis?.close()
                    input?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return false
        }

        private fun downloadThumbs(offlineMap: OfflineMapEntity): Boolean {
            // The same skip rule, applied to the thumbnail fields.
            if((offlineMap.thumb_state == 4 && offlineMap.thumb_version == offlineMap.thumb_dl_version) || offlineMap.thumb_size == 0L) {
                offlineMap.thumb_dl_size = offlineMap.thumb_size
                offlineMapDao.updateThumbsDownloadedSize(offlineMap.code, offlineMap.thumb_size)
                return true
            }

            updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.THUMB_STATE, 2)
            val packageDir = OfflineMapsHelper.getThumbsDir(mContext, offlineMap.code)
            val thumbFile = File(packageDir, offlineMap.code+"-thumbs.zip")

            if(!offlineMap.thumb_version.isNullOrBlank() && offlineMap.thumb_version != offlineMap.thumb_dl_version
                    && thumbFile.exists()) {
                thumbFile.delete()
            }
            updateOfflineDlVersion(offlineMap, BzMapContract.OfflineMaps.THUMB_DL_VERSION, offlineMap.thumb_version)

            val downloaded = downloadFile(offlineMap.thumb_dl_path, offlineMap.thumb_size, thumbFile,
                    object : DownloadProgressListener {
                        override fun onProgress(downloadedSize: Long) {
                            offlineMap.thumb_dl_size = downloadedSize
                            updateNotification(offlineMap)
                            offlineMapDao.updateThumbsDownloadedSize(offlineMap.code, downloadedSize)
                        }
                    })

            if(downloaded && !mCancelled) {

                try {
                    // Unpacks straight into the thumbs directory, which is where the spot photo
                    // URIs point.
                    val success = unpackZip(thumbFile, packageDir)
                    if(success) {
                        thumbFile.delete()
                        updateOfflineMapState(offlineMap, BzMapContract.OfflineMaps.THUMB_STATE, 4)
                        return true
                    }
                } catch ( e: Exception) {
                    e.printStackTrace()
                }
            } else if(mCancelled && thumbFile.exists()) {
                thumbFile.delete()
            }

            return false
        }

        private fun updateNotification(offlineMap: OfflineMapEntity) {
            // The percentage is the sum of the three parts' downloaded bytes over total_size.
            // Example: 60 MB of map plus 10 MB of spots out of 100 MB gives 70.
            var progress = ((((offlineMap.skm_dl_size + offlineMap.spots_dl_size + offlineMap.thumb_dl_size).toFloat() * 100) / offlineMap.total_size).toInt())
            // Below 100 it shows a progress bar. At 100 or more the bar is removed and the text
            // and icon change to the finished form.
            if(progress < 100)
                mBuilder.setProgress(100, progress, false)
                                .setContentText(String.format(mContext.getString(R.string.pattern_downloading), offlineMap.title)+" "+progress+"%")
            else
                mBuilder.setContentText(String.format(mContext.getString(R.string.pattern_downloaded), offlineMap.title))
                                ?.setProgress(0, 0, false)
                                ?.setSmallIcon(R.drawable.ic_checkok)
            // Issues the notification
            mNotifyManager.notify(NOTIFY_ID, mBuilder.build())
        }

        /**
         * Only sets the flag; the running loop and the later checks decide what to delete.
         */
        fun cancel() {
            mCancelled = true
        }

        /**
         * The column name is spliced into the SQL while the values are bound as parameters. Unlike
         * updateOfflineMapState, this sends no broadcast.
         */
        private fun updateOfflineDlVersion(offlineMap: OfflineMapEntity, colName: String, version: String?) {
            val query = SimpleSQLiteQuery(
                    "UPDATE offline_maps SET $colName=? WHERE ${BzMapContract.OfflineMaps.CODE} = ?",
                    arrayOf<Any?>(version, offlineMap.code))

            val dbRepository = ServiceLocator.instance(mContext).dbRepository
            dbRepository.updateOfflineMap(query)
        }

        private fun updateOfflineMapState(offlineMap: OfflineMapEntity, colName: String, state: Int) {
            val query = SimpleSQLiteQuery(
                    "UPDATE offline_maps SET $colName=? WHERE ${BzMapContract.OfflineMaps.CODE} = ?",
                    arrayOf<Any?>(state, offlineMap.code))

            val dbRepository = ServiceLocator.instance(mContext).dbRepository
            dbRepository.updateOfflineMap(query)

            // Every change of a part state is followed by this broadcast, including the resets on
            // cancel and failure.
            val intent = Intent("com.fenrovo.action.ACTION_SKMAP_CHANGE")
            mContext.sendBroadcast(intent)
        }

    }

}
