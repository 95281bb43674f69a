/*
 * Tests offline map packages across three parts: the list in OfflineMapsActivity, the preview in
 * DownloadMapsActivity, and DownloadMapsJobService, which fetches each package's map file, spots
 * archive and thumbnails from the StubServer. setUp fills offline_maps with the server catalogue.
 * Each test then moves rows into a chosen state with SQL, drives the screens through their row
 * menus, and runs the job's onHandleWork on its own thread while the main looper is idled. Results
 * are read back from the offline_maps columns, files on disk, the skmaps_packages preferences,
 * broadcasts and notifications.
 */
package com.valrotor.bbmap.offlinemaps

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.util.OfflineMapsHelper
import com.valrotor.bbmap.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.idleUntil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.offline.DownloadMapsActivity
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.service.DownloadMapsJobService
import com.valrotor.bbmap.vbapi.pullRegions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import stubserver.StubServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OfflineMapsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    /**
     * This is a getter, so every use goes through the current ServiceLocator rather than one
     * cached before reset.
     */
    private val db get() = ServiceLocator.instance(app).dbRepository.db

    @Before
    fun setUp() {
        DbTestUtil.reset()
        server = TestSupport.startServer()
        // The catalogue pull below needs the api_init answer, so the test waits for it first.
        val client = DbTestUtil.apiClient(app)
        // The package catalogue as the full sync stores it (all states 0).
        inBackground {
            // pullRegions(0) returns the catalogue, and each resource is stored through the
            // repository, so every test starts from the same rows.
            val result = client.pullRegions(0)!!
            runBlocking { result.resources.forEach { ServiceLocator.instance(app).dbRepository.insertOrUpdateOfflineMap(it) } }
        }
    }

    @After
    fun tearDown() {
        server.stop()
        DbTestUtil.reset()
    }

    @Test
    fun listShowsUsedMapsWithStateAndResumesQueuedDownloads() {
        // Taiwan is downloaded, but the catalogue has newer versions than the ones on the device.
        sql("UPDATE offline_maps SET state=4, skm_size=1500000, spots_size=0, thumb_size=0 WHERE code='TW'")
        // Japan's sizes add up to 1000 + 1000 + 2000 = 4000 bytes, shown as 4KB. An skm_dl_size of
        // 1000 out of those 4000 matches the 25% expected in its row.
        sql("UPDATE offline_maps SET state=2, skm_size=1000, spots_size=1000, thumb_size=2000, skm_dl_size=1000 WHERE code='JP'")
        // A download whose sizes aren't known yet.
        sql("UPDATE offline_maps SET state=2, skm_size=0, spots_size=0, thumb_size=0 WHERE code='JPKANTO'")

        // Only the three rows moved off state 0 are expected. The rest of the catalogue stays out
        // of the list.
        val activity = Robolectric.buildActivity(OfflineMapsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { list.childCount == 3 }

        // The set comparison ignores row order. Taiwan's 1500000 bytes read as 1.5MB with state 4,
        // and Kanto, with every size at 0, shows 0KB and no percentage.
        assertEquals(setOf("Japan|4KB - Downloading (25%)", "Kanto|0KB - Downloading", "Taiwan|1.5MB - Downloaded (update available)"), rows(list).toSet())
        // The empty view stays hidden because the list has rows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_view).visibility)
        // Opening the list queues the download job, which resumes the queued and interrupted maps.
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.id == 1001 })
    }

    @Test
    fun previewListsNearestPackagesAndDrawsTheChosenBox() {
        // The expected order for this point in Tokyo is Kanto, then Japan, then Taiwan.
        val activity = preview(LatLng(35.68, 139.69))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(listOf("Kanto", "Japan", "Taiwan"), rows(list).map { it.substringBefore("|") })

        // Row index 2 is Taiwan, per the order asserted just above.
        list.getChildAt(2).performClick()
        // Drains the main looper so the camera move and the sheet change take effect before they
        // are read.
        idle()

        // The camera fits Taiwan's box, the sheet makes room for it, and the move reloads no list.
        val target = activity.mGoogleMap!!.cameraPosition.target
        // The camera target is expected within 0.3 degrees of Taiwan's centre, about 23.6 N and
        // 121.0 E.
        assertEquals(23.6, target.latitude, 0.3)
        assertEquals(121.0, target.longitude, 0.3)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
            BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottom_sheet)).state)
    }

    @Test
    fun downloadFromThePreviewFetchesMapSpotsAndThumbs() {
        // Centred in Taipei, so the preview list again holds three rows.
        val activity = preview(LatLng(25.03, 121.56))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val menu = popupFor(list, "Taiwan")
        // A package that is not downloaded offers only Download.
        assertEquals(listOf(R.id.action_download), visibleItems(menu))
        click(menu, R.id.action_download)
        // Choosing Download sets state to 1, and the job run below moves it on from there.
        idleUntil { state("TW") == "1" }

        // Runs the job and waits up to 600 × 50 ms, which is 30 s, for its thread to end.
        runJob()

        // SQLite's || operator builds "state|skm_state|spots_state|thumb_state" in one query, and
        // all four parts must read 4.
        assertEquals("4|4|4|4", state("TW", "state||'|'||skm_state||'|'||spots_state||'|'||thumb_state"))
        val skm = File(OfflineMapsHelper.getSKMapDir(app, "TW"), "TW.skm")
        // The skm_size column must equal the number of bytes actually written to disk.
        assertEquals(state("TW", "skm_size"), skm.length().toString())
        // The skmaps_packages preferences map the code TW to the directory that holds the map
        // file.
        assertEquals(skm.parentFile!!.canonicalPath, sdkPackages().getString("TW", null))
        var spot: SpotWithMeta? = null
        // Spot 100001 comes from Taiwan's spots archive. The read runs in the background for Room
        // and stores its result in the outer variable.
        inBackground { spot = db.spotsDao().getSpot("100001") }
        assertEquals("Taipei 101", spot!!.title)
        // The thumbnail has to exist as a file at the path in photo_local_uri.
        assertTrue(File(Uri.parse(spot!!.photo_local_uri).path!!).isFile)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.fenrovo.action.ACTION_SKMAP_CHANGE" })
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("channel_download", notification.channelId)
        assertEquals("Taiwan downloaded", notification.extras.getString(Notification.EXTRA_TEXT))
        // The list picks up the finished state by itself, so its row changes to Downloaded without
        // rebuilding the activity.
        idleUntil { rows(list).any { it.startsWith("Taiwan|") && it.endsWith(" - Downloaded") } }
    }

    @Test
    fun updateFetchesTheOutdatedPartAgain() {
        // Queues Taiwan, and the job below downloads it in full first.
        sql("UPDATE offline_maps SET state=1 WHERE code='TW'")
        runJob()
        // The device has an older spots archive than the catalogue; the map package is current.
        sql("UPDATE offline_maps SET spots_dl_version='1' WHERE code='TW'")
        val list = Robolectric.buildActivity(OfflineMapsActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerview)
        // The activity is built after the SQL change, so its single row must show that an update
        // is available.
        idleUntil { rows(list).singleOrNull()?.endsWith(" - Downloaded (update available)") == true }
        val menu = popupFor(list, "Taiwan")
        // A downloaded package with an update offers Update and then Delete, in menu order.
        assertEquals(listOf(R.id.action_update, R.id.action_delete), visibleItems(menu))
        click(menu, R.id.action_update)
        // Update puts the package back at state 1 for the job to handle.
        idleUntil { state("TW") == "1" }

        runJob()

        assertEquals("4", state("TW"))
        // After the update the downloaded spots version matches the catalogue's spots_version
        // again.
        assertEquals(state("TW", "spots_version"), state("TW", "spots_dl_version"))
        idleUntil { rows(list).singleOrNull()?.endsWith(" - Downloaded") == true }
    }

    @Test
    fun interruptedDownloadResumesFromTheBytesOnDisk() {
        // Fetches the full map file straight from the stub server, to compare against the resumed
        // result.
        val full = URL("http://localhost:18080/maps/TW.skm").readBytes()
        val skm = File(OfflineMapsHelper.getSKMapDir(app, "TW"), "TW.skm")
        skm.parentFile!!.mkdirs()
        // Only the first 5000 bytes are placed on disk.
        skm.writeBytes(full.copyOf(5000))
        // This marks the map file as partly downloaded at the catalogue's own version, the state
        // an interrupted download leaves.
        sql("UPDATE offline_maps SET state=2, skm_state=2, skm_dl_version=skm_version WHERE code='TW'")

        runJob()

        assertEquals("4", state("TW"))
        // The file matches byte for byte only if the bytes the job adds join the 5000 already on
        // disk to make the whole file.
        assertArrayEquals(full, skm.readBytes())
    }

    @Test
    fun cancelStopsTheRunningDownloadAndDeleteRemovesThePackage() {
        sql("UPDATE offline_maps SET state=1 WHERE code='TW'")
        val activity = Robolectric.buildActivity(OfflineMapsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        idleUntil { list.childCount == 1 }
        val menu = popupFor(list, "Taiwan")
        // A queued package offers only Cancel.
        assertEquals(listOf(R.id.action_cancel_download), visibleItems(menu))

        // The job marks the map as downloading, then waits on the main thread for the package paths:
        // the cancel arrives while it runs.
        val job = startJob()
        // Polls up to 2000 rounds, about 10 s of 5 ms sleeps plus idling, for state 2. Each idle()
        // lets the job's work on the main looper run.
        for (i in 0 until 2000) {
            if (state("TW") == "2") break
            idle()
            Thread.sleep(5)
        }
        click(menu, R.id.action_cancel_download)
        // The job thread has to end on its own after the cancel.
        idleUntil { !job.isAlive }
        // After the cancel, state returns to 0.
        idleUntil { state("TW") == "0" }
        assertFalse(OfflineMapsHelper.getOfflineMapDir(app, "TW").exists())
        assertEquals(null, sdkPackages().getString("TW", null))
        // A cancelled download posts no notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())

        // Second round: the package is queued and downloaded in full so that the test can then
        // delete it.
        sql("UPDATE offline_maps SET state=1 WHERE code='TW'")
        runJob()
        assertTrue(sdkPackages().contains("TW"))
        idleUntil { rows(list).singleOrNull()?.endsWith(" - Downloaded") == true }
        val downloaded = popupFor(list, "Taiwan")
        // A downloaded package with no update offers only Delete.
        assertEquals(listOf(R.id.action_delete), visibleItems(downloaded))
        click(downloaded, R.id.action_delete)

        // The empty view appears once the only row has left the list.
        idleUntil { activity.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals("0|0|0|0", state("TW", "state||'|'||skm_state||'|'||spots_state||'|'||thumb_state"))
        assertFalse(OfflineMapsHelper.getOfflineMapDir(app, "TW").exists())
        // The preference entry is polled because it may be removed after the list has updated.
        idleUntil { !sdkPackages().contains("TW") }
    }

    @Test
    fun failedDownloadIsNoLongerShownAsDownloading() {
        // A spots archive whose first bytes on disk are damaged: the resumed file doesn't unpack.
        val part = File(OfflineMapsHelper.getSpotsDir(app, "TW"), "TW-spots.zip")
        part.parentFile!!.mkdirs()
        // The archive on disk is 16 zero bytes.
        part.writeBytes(ByteArray(16))
        // spots_dl_version equal to spots_version makes those bytes count as part of the current
        // archive.
        sql("UPDATE offline_maps SET state=1, spots_dl_version=spots_version WHERE code='TW'")

        runJob()

        // The map file reaches 4, but spots stays at 0 and the package drops back to state 0
        // instead of staying Downloading.
        assertEquals("0|4|0", state("TW", "state||'|'||skm_state||'|'||spots_state"))
        // A failed download posts no notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    // ---- helpers ----

    /** On R.string.host_api's port, which other builds on the machine may hold for a moment. */
    private fun preview(center: LatLng): DownloadMapsActivity {
        // The preview opens centred on the given point at zoom 10.
        val intent = Intent(app, DownloadMapsActivity::class.java)
            .putExtra(DownloadMapsActivity.EXTRA_CENTER, center)
            .putExtra(DownloadMapsActivity.EXTRA_ZOOM, 10f)
        val activity = Robolectric.buildActivity(DownloadMapsActivity::class.java, intent).setup().get()
        // Every preview used here lists exactly three packages, so the helper waits for all three
        // rows.
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerview).childCount == 3 }
        return activity
    }

    private fun popupFor(list: RecyclerView, title: String): PopupMenu {
        // single fails unless exactly one laid-out row has this title.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.text_primary).text == title }
        row.findViewById<View>(R.id.button_menu).performClick()
        // The menu button opens a PopupMenu, and Robolectric records it as the latest one.
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    /**
     * Returns the ids of the visible items in menu order, which the tests compare as lists.
     */
    private fun visibleItems(popup: PopupMenu) =
        (0 until popup.menu.size()).map { popup.menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }

    private fun click(popup: PopupMenu, id: Int) {
        // Calls the popup's click listener directly, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    private fun sdkPackages() = app.getSharedPreferences("skmaps_packages", Context.MODE_PRIVATE)

    /**
     * Each row reads as "primary|secondary", for example "Taiwan|1.5MB - Downloaded".
     */
    private fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map {
        val row = list.getChildAt(it)
        row.findViewById<TextView>(R.id.text_primary).text.toString() + "|" + row.findViewById<TextView>(R.id.text_secondary).text
    }

    /**
     * execSQL runs through inBackground because Room refuses database work on the main thread.
     */
    private fun sql(statement: String) = inBackground { db.openHelper.writableDatabase.execSQL(statement) }

    /**
     * column may be any SQL expression, and the value comes back as a string. If no row has the
     * code, moveToFirst fails and getString throws.
     */
    private fun state(code: String, column: String = "state"): String {
        db.openHelper.readableDatabase.query("SELECT $column FROM offline_maps WHERE code = ?", arrayOf(code)).use {
            it.moveToFirst()
            return it.getString(0)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The work the job scheduler hands the service: onHandleWork on a worker thread. */
    private fun startJob(): Thread {
        // Creates the service through Robolectric so that its context and onCreate are set up.
        val service = Robolectric.buildService(DownloadMapsJobService::class.java).create().get()
        // onHandleWork is protected on JobIntentService, so the test reaches it through
        // reflection.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        return Thread { onHandleWork.invoke(service, Intent()) }.apply { start() }
    }

    private fun runJob() {
        val job = startJob()
        // Waits up to 600 × 50 ms, which is 30 s, for the job thread to end.
        idleUntil(600) { !job.isAlive }
    }
}
