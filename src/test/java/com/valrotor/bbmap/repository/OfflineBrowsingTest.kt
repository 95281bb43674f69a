/*
 * Tests the repository's offline queries. They cover spots by map bounds and by region, the
 * nearest city and its gazetteer chain, the nearest offline package, and paging through
 * LiveData<PagedList>. The first test fills regions and packages with a full sync run through the
 * sync job, then adds spots, a save and a note through the repository. The second test inserts 95
 * spots with falling ranking. Lists are read by observing the LiveData forever and idling until
 * pages load, with loadAround paging on to the end where every row is needed.
 */
package com.valrotor.bbmap.repository

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.util.SyncHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.idleUntil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.db.view.SpotWithMeta
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class OfflineBrowsingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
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
    fun browsesSpotsRegionsAndPackagesFromTheDatabase() {
        // Regions and packages as the full sync stores them, spots as an offline package adds them.
        DbTestUtil.apiClient(app)
        // The request enqueues the sync job, and runSyncJob fails unless that job is pending.
        SyncHelper.requestSyncAllData(app)
        DbTestUtil.runSyncJob(app, Intent())
        val repo = ServiceLocator.instance(app).dbRepository
        inBackground {
            runBlocking {
                // The arguments are id, title, type, lat, lng, ranking and city. Every spot is in
                // country 2.
                repo.insertOrUpdateSpotDetail(spot("200001", "Tokyo Tower", 0, 35.6586, 139.7454, 9.0f, "2000"))
                // Shinjuku is the only spot of type 2, the one the transit filter keeps below.
                repo.insertOrUpdateSpotDetail(spot("200002", "Shinjuku Station", 2, 35.6896, 139.7006, 7.5f, "2000"))
                repo.insertOrUpdateSpotDetail(spot("200003", "Senso-ji", 0, 35.7148, 139.7967, 8.8f, "2000"))
                repo.insertOrUpdateSpotDetail(spot("210001", "Osaka Castle", 0, 34.6873, 135.5262, 8.6f, "2100"))
                // This saves Shinjuku, the one spot the saved filter keeps below.
                repo.saveSpot(repo.getSpot("200002") as SpotWithMeta)
                // This puts a note on Senso-ji, the one spot the noted filter keeps below.
                repo.updateSpotMeta("200003", "spot_note", "Early morning", false)
            }
        }

        // These bounds hold the three Tokyo spots and leave Osaka Castle out.
        val tokyo = LatLngBounds(LatLng(35.5, 139.5), LatLng(35.8, 139.9))
        fun inTokyo(saved: Boolean, noted: Boolean, filters: Array<String>?) =
            titles(repo.spotsInBounds(tokyo, 12f, filters, null, null, saved, noted, null, "0"))
        // The expected order follows ranking from highest to lowest: 9.0, 8.8, 7.5.
        assertEquals(listOf("Tokyo Tower", "Senso-ji", "Shinjuku Station"), inTokyo(false, false, null))
        assertEquals(listOf("Shinjuku Station"), inTokyo(true, false, null))
        assertEquals(listOf("Senso-ji"), inTokyo(false, true, null))
        assertEquals(listOf("Shinjuku Station"), inTokyo(false, false, arrayOf("transit")))
        // Only Osaka Castle has city_id 2100.
        assertEquals(listOf("Osaka Castle"), titles(repo.spotsInRegion("city", "2100", null, null, null, null, "0")))

        inBackground {
            runBlocking {
                // The nearest city comes from the regions the full sync stored.
                val city = repo.getNearestCity(LatLng(34.70, 135.50))!!
                assertEquals("Osaka", city.title)
                val gazetteer = repo.queryGazetteer(city.country_id, city.concept_id, city.state_id, city.city_id, null, true)
                // The chain runs from the city up through prefecture and region to the country.
                assertEquals(listOf("Osaka", "Osaka Prefecture", "Kansai", "Japan"), gazetteer.map { it.title })
                assertEquals("JP", repo.getNearestOfflineMap(LatLng(35.68, 139.69))?.code)
            }
        }
    }

    @Test
    fun pagesFollowEachOtherWithoutRepeats() {
        val repo = ServiceLocator.instance(app).dbRepository
        inBackground {
            runBlocking {
                // This makes 95 spots, each 0.001 degrees further north and all inside the bounds.
                // Ranking falls from 95 for p0 to 1 for p94.
                for (i in 0 until 95) repo.insertOrUpdateSpotDetail(spot("p$i", "Spot $i", 0, 35.6 + i / 1000.0, 139.7, 95f - i, "2000"))
            }
        }
        // 90 rows come first (3 pages of 30), then the rest; the pinned tag spot only heads the list.
        val inBounds = all(repo.spotsInBounds(LatLngBounds(LatLng(35.5, 139.5), LatLng(35.8, 139.9)), 12f, null, "p94", null, false, false, null, "0"), 95)
        // p94 is pinned at the top and then left out further down, so each id appears once.
        assertEquals(listOf("p94") + (0 until 94).map { "p$it" }, inBounds)
        // A tag spot that the first page's query also returns doesn't end the paging.
        val tagOnFirstPage = all(repo.spotsInBounds(LatLngBounds(LatLng(35.5, 139.5), LatLng(35.8, 139.9)), 12f, null, "p5", null, false, false, null, "0"), 95)
        // p5 would be on the first page anyway, so it appears once at the top and is skipped
        // further down.
        assertEquals(listOf("p5") + (0 until 95).filter { it != 5 }.map { "p$it" }, tagOnFirstPage)
        // Without a tag, the region query returns all 95 spots in ranking order.
        assertEquals((0 until 95).map { "p$it" }, all(repo.spotsInRegion("city", "2000", null, null, null, null, "0"), 95))
    }

    /** Every id of the list once [count] rows are loaded, paging on as a scrolled list does. */
    private fun all(live: LiveData<PagedList<SpotWithMeta>>, count: Int): List<String> {
        // LiveData only starts loading once it has an active observer.
        live.observeForever { }
        idleUntil { (live.value?.loadedCount ?: 0) > 0 }
        val list = live.value!!
        // Each poll asks for the item at the last index, which makes the list load its next page
        // until count rows are in.
        idleUntil { list.loadAround(list.size - 1); list.loadedCount >= count }
        return list.map { it.id }
    }

    private fun spot(id: String, title: String, type: Int, lat: Double, lng: Double, ranking: Float, city: String) =
        SpotWithMeta().apply {
            this.id = id; this.title = title; this.type = type; this.lat = lat; this.lng = lng
            this.ranking = ranking; city_id = city; country_id = "2"
        }

    /** The titles of the first page, as a list observer sees them. */
    private fun titles(live: LiveData<PagedList<SpotWithMeta>>): List<String> {
        // LiveData only starts loading once it has an active observer.
        live.observeForever { }
        idleUntil { (live.value?.loadedCount ?: 0) > 0 }
        // Only the first load is waited for, so the result holds the titles loaded so far.
        return live.value!!.map { it.title }
    }
}
