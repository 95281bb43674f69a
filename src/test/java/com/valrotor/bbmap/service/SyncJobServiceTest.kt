/*
 * Runs the sync job against a local server and checks what it writes locally and remotely. The
 * first test requests a full sync and reads back one row from each region table, an offline map
 * and the countries timestamp. The second test pushes a save and a note with the saves-only extra
 * and reads them from the server. It then clears local metadata and the saves timestamp so they
 * are pulled back, and last checks that an unsave survives later syncs. DbTestUtil.reset runs
 * before and after each test.
 */
package com.valrotor.bbmap.service

import android.app.Application
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.util.SyncHelper
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.vbapi.pullSavedSpotsAndNotes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SyncJobServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, not a stored value: each use asks ServiceLocator again, so it reaches the
     * repository that exists after DbTestUtil.reset, not one held from before.
     */
    private val repo get() = ServiceLocator.instance(app).dbRepository
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        DbTestUtil.reset()
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        DbTestUtil.reset()
    }

    @Test
    fun fullSyncStoresRegionsAndOfflineMapCatalogue() {
        DbTestUtil.apiClient(app)
        SyncHelper.requestSyncAllData(app)
        // An empty Intent carries no EXTRA_SAVES_ONLY, so this run takes the full path.
        DbTestUtil.runSyncJob(app, Intent())

        inBackground {
            runBlocking {
                assertEquals("JP", repo.getCountry("2")?.country_code)
                assertEquals("Kansai", repo.getConcept("21")?.title)
                assertEquals("Tokyo Metropolis", repo.getState("200")?.title)
                assertEquals("Osaka", repo.getCity("2100")?.title)
                assertEquals("Namba", repo.getArea("21001")?.title)
                assertEquals("Kanto", repo.db.offlineMapsDao().getOfflineMap("JPKANTO")?.title)
            }
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // With a default of 0, a missing key fails as well; only a stored time above 0 passes.
        assertTrue(prefs.getLong("pref_last_update_time_of_countries", 0) > 0)
    }

    @Test
    fun savesAndNotesArePushedMarkedSyncedAndPulledBack() {
        val client = DbTestUtil.logIn(app, "saver")
        inBackground {
            runBlocking {
                repo.saveSpot(SpotWithMeta().apply { id = "200001"; title = "Tokyo Tower"; lat = 35.65; lng = 139.74; country_id = "2" })
                repo.updateSpotMeta("100001", "spot_note", "Go at dusk", false)
            }
        }

        SyncHelper.requestSyncSaves(app)
        DbTestUtil.runSyncJob(app, Intent().putExtra(SyncJobService.EXTRA_SAVES_ONLY, true))

        // The server got both, and nothing is left to send again.
        val onServer = inBackground { client.pullSavedSpotsAndNotes(0)!! }
        // Only entries whose save flag is true count, so an entry the server keeps for an unsaved
        // spot is left out.
        assertEquals(listOf("200001"), onServer.saves.filter { it.save }.map { it.id })
        assertEquals("Go at dusk", onServer.notes.single { it.gid == "100001" }.note)
        // Zero unsynced rows means the push marked both the save and the note as synced.
        assertEquals(0, inBackground { runBlocking { repo.queryUnsyncedSpotMeta() } }.size)

        // A fresh device (empty spot_meta, no sync time) pulls them back.
        inBackground { runBlocking { repo.db.spotMetaDao().clearData() } }
        // commit writes synchronously, so the 0, meaning no earlier sync, is stored before the job
        // below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_last_update_time_of_saved_spots", 0).commit()
        SyncHelper.requestSyncSaves(app)
        DbTestUtil.runSyncJob(app, Intent().putExtra(SyncJobService.EXTRA_SAVES_ONLY, true))
        inBackground {
            assertEquals(true, repo.getSpot("200001")?.let { it as SpotWithMeta }?.save)
            assertEquals("Go at dusk", runBlocking { repo.db.spotMetaDao().getSpotMeta("100001", "spot_note") }?.meta_value)
        }

        // Save, sync, unsave, sync: the pull after the save's push doesn't undo the unsave.
        val spot = SpotWithMeta().apply { id = "100002"; title = "Din Tai Fung Xinyi"; lat = 25.033; lng = 121.565; country_id = "1" }
        inBackground { runBlocking { repo.saveSpot(spot) } }
        SyncHelper.requestSyncSaves(app)
        DbTestUtil.runSyncJob(app, Intent().putExtra(SyncJobService.EXTRA_SAVES_ONLY, true))
        inBackground { runBlocking { repo.unsaveSpot(repo.getSpot("100002")!!) } }
        SyncHelper.requestSyncSaves(app)
        DbTestUtil.runSyncJob(app, Intent().putExtra(SyncJobService.EXTRA_SAVES_ONLY, true))
        // Only 200001 is still saved on the server, so the unsave of 100002 was pushed and not
        // undone by the earlier save.
        assertEquals(listOf("200001"), inBackground { client.pullSavedSpotsAndNotes(0)!! }.saves.filter { it.save }.map { it.id })
        inBackground { assertEquals(false, (repo.getSpot("100002") as SpotWithMeta).save) }
    }
}
