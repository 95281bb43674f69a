/*
 * Checks where SearchActivity's suggestions come from. For the online case, a click on the host's
 * search bar or pinned spot starts a search, which is built from that intent and given a query;
 * pick hands the chosen row's result back to the host. For the offline case, a spot is saved in
 * the database, the network is turned off, and only local matches may be listed. A server is
 * started before each test and stopped after it.
 */
package com.valrotor.bbmap.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.ContextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.valrotor.bbmap.R
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.spot.SpotScreensTest
import com.valrotor.bbmap.ui.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /**
     * Measures the list at 1080 px wide and up to 20000 px tall, then lays it out, so the
     * RecyclerView binds a child for every row that fits that height. Each row must hold an
     * android.R.id.text1 TextView, or the text lookup fails.
     */
    private fun titles(rv: RecyclerView): List<String> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    /**
     * Only the EditText's text changes; no key or editor action is sent, so the search has to
     * start from the text change itself.
     */
    private fun type(activity: SearchActivity, text: String) {
        activity.findViewById<EditText>(R.id.text_query).setText(text)
    }

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Picks the row titled [title] and hands SearchActivity's result back to the list. */
    private fun pick(host: SpotScreensTest.Host, search: SearchActivity, request: Intent, title: String) {
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        // The row must be shown before the click below, whose first throws NoSuchElementException
        // when no row carries the title.
        assertTrue(TestSupport.idleUntil(8000) { titles(list).contains(title) })
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.text1).text.toString() == title }.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // Robolectric does not pass results between activities it built separately, so the result
        // intent is replayed into the host against the request the host started.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
    }

    @Test
    fun suggestionsOnlineFromTheServerAndOfflineFromTheDatabase() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(SpotScreensTest.Host::class.java).setup().get()
        assertTrue(TestSupport.idleUntil { VbApiClient.getInstance(app).apiInitResult != null })
        host.model.updateMapCamera(LatLngBounds(LatLng(25.0, 121.4), LatLng(25.1, 121.6)), 13f)

        // online: the server's own regions and spots plus the forum search row; a spot is pinned
        host.findViewById<View>(R.id.searchbar_container).performClick()
        // nextStartedActivity takes the intent the search bar click started; SearchActivity is
        // built from it and pick gets the same intent, which ties the result to this request.
        var request = shadowOf(host).nextStartedActivity
        var search = Robolectric.buildActivity(SearchActivity::class.java, request).setup().get()
        type(search, "Tokyo")
        pick(host, search, request, "Tokyo Tower")
        // After the pick, the list still holds the region row and the forum row, whose title is
        // R.string.pattern_search formatted with the query.
        assertTrue(titles(search.findViewById(R.id.recyclerview)).containsAll(listOf("Tokyo", app.getString(R.string.pattern_search, "Tokyo"))))
        assertTrue(TestSupport.idleUntil { host.findViewById<TextView>(R.id.pinned_spot_title).text.toString() == "Tokyo Tower" })

        // the forum search row opens the forum's search page
        host.findViewById<View>(R.id.pinned_spot).performClick()
        request = shadowOf(host).nextStartedActivity
        search = Robolectric.buildActivity(SearchActivity::class.java, request).setup().get()
        type(search, "Tokyo")
        pick(host, search, request, app.getString(R.string.pattern_search, "Tokyo"))
        val page = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The typed query reaches the forum page as its q parameter.
        assertEquals("http://localhost:18080/forum/appsearch.php?q=Tokyo", page.data.toString())

        // offline: the local search_sugg view
        val spot = SpotWithMeta().apply { id = "200001"; title = "Tokyo Tower"; lat = 35.66; lng = 139.75 }
        // saveSpot is a suspend call, hence runBlocking inside inBackground; the row is stored
        // before the offline activity queries it.
        DbTestUtil.inBackground { runBlocking { ServiceLocator.instance(app).dbRepository.saveSpot(spot) } }
        ContextUtils.setNetworkEnabled(app, false)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Tower is the title's second word, so the match does not depend on the title's start.
        type(activity, "Tower")
        // The exact comparison also means the offline list has no forum search row, unlike the
        // online one.
        assertTrue(TestSupport.idleUntil { titles(activity.findViewById(R.id.recyclerview)) == listOf("Tokyo Tower") })
        // nothing that matches: no suggestion and no error
        type(activity, "zzzz")
        assertTrue(TestSupport.idleUntil { titles(activity.findViewById(R.id.recyclerview)).isEmpty() })
    }
}
