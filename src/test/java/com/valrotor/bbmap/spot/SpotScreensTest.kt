/*
 * Tests the spot list and detail fragments through Host, which gives both fragments fixed-height
 * containers and one shared MainViewModel. A test changes the model's camera or selection, or
 * clicks a view, then waits on TestSupport.idleUntil for the list, the detail or the model to
 * react. rows forces a layout before rows are read, and texts skips ad rows. setUp waits for the
 * API client's init answer before any test runs. Only the ad test uses MainActivity itself, where
 * the sheet shows one screen at a time.
 */
package com.valrotor.bbmap.spot

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.fenrovo.android.iap.IAPHelper
import com.fenrovo.android.vbapi.VbApiClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.entity.CitiesEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.ui.RequestAccountDialog
import com.valrotor.bbmap.ui.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The bottom sheet's two screens against the server stand-in: the spot list in the sheet's
 * container and, beside it, the detail of the selected spot (MainActivity swaps the two; here
 * both stay shown so the list's reaction to the detail can be seen).
 */
@RunWith(RobolectricTestRunner::class)
class SpotScreensTest {

    class Host : AppCompatActivity() {
        /** The activity's MainViewModel, which the fragments' factory created. */
        val model: MainViewModel get() = ViewModelProvider(this).get(MainViewModel::class.java)
        /**
         * Generated when the activity is constructed, so the detail container's id cannot clash
         * with build-time ids such as R.id.bottom_sheet_content.
         */
        val detailContainerId = View.generateViewId()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, so the AppCompat activity and the fragments
            // inflate with it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // -1 is MATCH_PARENT; the fixed heights of 1600 and 2400 px give each screen room
                // to lay out its rows.
                addView(FrameLayout(context).apply { id = R.id.bottom_sheet_content }, LinearLayout.LayoutParams(-1, 1600))
                addView(FrameLayout(context).apply { id = detailContainerId }, LinearLayout.LayoutParams(-1, 2400))
            })
            // commitNow adds the list synchronously, so its RecyclerView exists as soon as setup
            // returns.
            supportFragmentManager.beginTransaction().replace(R.id.bottom_sheet_content, SpotListFragment()).commitNow()
        }

        fun showDetail(spotId: String) {
            // Only the id is set, and it is set before the detail is added; the title, phone and
            // threads checked later must come from the detail's own loading.
            model.selectedSpot.value = SpotWithMeta().apply { id = spotId }
            supportFragmentManager.beginTransaction().replace(detailContainerId, SpotDetailFragment.newInstance()).commitNow()
        }

        /**
         * Both fragments have a view with id recyclerview, so each lookup starts from its own
         * container.
         */
        fun list(): RecyclerView = findViewById<View>(R.id.bottom_sheet_content).findViewById(R.id.recyclerview)
        fun detail(): RecyclerView = findViewById<View>(detailContainerId).findViewById(R.id.recyclerview)
    }

    private lateinit var host: Host
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        server = TestSupport.startServer()
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // api calls send nothing until the client's api_init has answered
        assertTrue(TestSupport.idleUntil { VbApiClient.getInstance(host).apiInitResult != null })
    }

    @After
    fun tearDown() = server.stop()

    /** The texts of the view [id] in each row that isn't an ad. */
    private fun texts(rv: RecyclerView, id: Int): List<String> =
        rows(rv).filter { it.findViewById<View>(R.id.ad_container) == null }.mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    private fun showTaipei() {
        // Bounds of latitude 25.0 to 25.1 and longitude 121.4 to 121.6 at zoom 13; a first title
        // means the list has loaded for them.
        host.model.updateMapCamera(LatLngBounds(LatLng(25.0, 121.4), LatLng(25.1, 121.6)), 13f)
        assertTrue(TestSupport.idleUntil { texts(host.list(), R.id.title).isNotEmpty() })
    }

    private fun listTitles() = texts(host.list(), R.id.title)

    /**
     * Empty titles are dropped, so rows without a thread title do not count as threads.
     */
    private fun threadTitles() = texts(host.detail(), R.id.title).filter { !it.isEmpty() }

    private fun showDetailOf(spotId: String) {
        host.showDetail(spotId)
        assertTrue(TestSupport.idleUntil { threadTitles().isNotEmpty() })
    }

    @Test
    fun spotListShowsTheSpotsOfTheMapView() {
        val list = host.findViewById<View>(R.id.bottom_sheet_content)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_view).visibility)
        showTaipei()
        assertTrue(listTitles().containsAll(listOf("Taipei 101", "Din Tai Fung Xinyi")))
        // Tokyo Tower lies far north of the 25.0 to 25.1 latitude band, so it must be left out.
        assertTrue(listTitles().none { it == "Tokyo Tower" })
        assertEquals(View.GONE, list.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun filterAndSortReloadTheList() {
        showTaipei()
        host.findViewById<View>(R.id.button_filter_restaurant).performClick()
        assertTrue(TestSupport.idleUntil { listTitles() == listOf("Din Tai Fung Xinyi") })

        host.findViewById<View>(R.id.button_sort_by).performClick()
        val popup = shadowOf(host.application).latestPopupWindow
        // The popup's list is looked for by android.R.id.list, then as the content view itself,
        // then by a depth-first search.
        val items = popup.contentView.findViewById<ListView>(android.R.id.list) ?: (popup.contentView as? ListView)
            ?: findListView(popup.contentView)
        // Item 1 is the second entry; choosing it must set the button's text to
        // R.string.distance_sort.
        shadowOf(items).performItemClick(1)
        assertTrue(TestSupport.idleUntil { host.findViewById<TextView>(R.id.button_sort_by).text == host.getString(R.string.distance_sort) })
    }

    /**
     * Searches depth-first with children in order; the first ListView found wins, and null is
     * returned when there is none.
     */
    private fun findListView(v: View): ListView? = when (v) {
        is ListView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findListView(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun showMapPinsTheSpotAndUnpinClearsIt() {
        showTaipei()
        showDetailOf("100002")
        host.detail().findViewById<View>(R.id.button_map).performClick()
        // Pinning also clears the selection and moves the pinned spot to the top of the list, as
        // the checks below require.
        assertTrue(TestSupport.idleUntil { host.model.pinnedSpot.value?.id == "100002" })
        assertNull(host.model.selectedSpot.value)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.pinned_spot).visibility)
        assertEquals("Din Tai Fung Xinyi", host.findViewById<TextView>(R.id.pinned_spot_title).text.toString())
        assertTrue(TestSupport.idleUntil { listTitles().firstOrNull() == "Din Tai Fung Xinyi" })

        host.findViewById<View>(R.id.unpin_button).performClick()
        assertTrue(TestSupport.idleUntil { host.findViewById<View>(R.id.pinned_spot).visibility == View.GONE })
    }

    @Test
    fun detailShowsHeaderAndThreadsAndCloses() {
        showDetailOf("100001")
        val detail = host.findViewById<View>(host.detailContainerId)
        assertEquals("Taipei 101", detail.findViewById<TextView>(R.id.spot_title).text.toString())
        assertEquals("+886 2 8101 8800", detail.findViewById<TextView>(R.id.phone).text.toString())
        assertTrue(threadTitles().first().startsWith("Going up Taipei 101"))

        detail.findViewById<View>(R.id.button_close_detail).performClick()
        assertTrue(TestSupport.idleUntil { host.model.selectedSpot.value == null })
    }

    @Test
    fun threadTypeChipReloadsThatType() {
        showDetailOf("100001")
        host.detail().findViewById<View>(R.id.filter_restaurant).performClick()
        assertTrue(TestSupport.idleUntil { threadTitles() == listOf("Food court under Taipei 101") })
        assertTrue(host.detail().findViewById<View>(R.id.filter_restaurant).isSelected)
    }

    @Test
    fun threadRowOpensInWebView() {
        showDetailOf("100001")
        val rv = host.detail()
        // Thread rows are told apart by their R.id.forum view, and the first such row is clicked.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.forum) != null }
        row.performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertTrue(intent.data.toString().contains("5001"))

        // no thread of this type: the empty row offers the place on Google Maps
        host.detail().findViewById<View>(R.id.filter_shopping).performClick()
        // action_button is read with ?. because the empty row may not be bound yet while the test
        // waits.
        assertTrue(TestSupport.idleUntil { host.detail().findViewById<View>(R.id.action_button)?.visibility == View.VISIBLE })
        host.detail().findViewById<View>(R.id.action_button).performClick()
        assertEquals("https://www.google.com/maps/place/?q=place_id:ChIJ-stub-taipei-101", shadowOf(host).nextStartedActivity.data.toString())
    }

    @Test
    fun navigateOpensTheGoogleRouteOrThePicker() {
        showDetailOf("100001")
        host.detail().findViewById<View>(R.id.button_navi).performClick()
        // With neither navigation app installed, the click opens a route URL whose daddr begins
        // with the spot's latitude.
        assertTrue(shadowOf(host).nextStartedActivity.data.toString().startsWith("https://maps.google.com/maps?daddr=25.0339639"))

        for (p in listOf(NavigationPicker.PACKAGE_NAME_GMAPS, NavigationPicker.PACKAGE_NAME_MAPS_ME)) {
            shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = p; applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = p } })
        }
        host.detail().findViewById<View>(R.id.button_navi).performClick()
        // Showing a dialog fragment commits asynchronously, so the main looper is idled before the
        // fragment is looked for.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.supportFragmentManager.fragments.any { it is NavigationPicker })
    }

    @Test
    fun saveNeedsAnAccountThenSavesTheSpot() {
        showTaipei()
        val rows = host.list()
        rows.getChildAt(0).findViewById<View>(R.id.button_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With no account, the save click shows RequestAccountDialog, tagged with its simple class
        // name.
        assertNotNull(host.supportFragmentManager.findFragmentByTag(RequestAccountDialog::class.java.simpleName))

        DbTestUtil.logIn(host.application, "saver")
        val button = host.list().getChildAt(0).findViewById<View>(R.id.button_save)
        // The save button's tag holds the row's SpotWithMeta, which supplies the id to look for in
        // the database.
        val spotId = (button.tag as SpotWithMeta).id
        button.performClick()
        // isSelected is checked right after the click, while the database write is waited for
        // below.
        assertTrue(button.isSelected)
        val db = ServiceLocator.instance(host).dbRepository
        assertTrue(TestSupport.idleUntil { DbTestUtil.inBackground { db.querySavedSpotIdsByIds(arrayOf(spotId)) }.any { it.meta_value == "1" } })
    }

    @Test
    fun gazetteerLinkReloadsTheListForThatRegion() {
        DbTestUtil.inBackground {
            // A shown city row titled Taipei at 25.033, 121.5654 with zoom 12 is stored before the
            // detail opens; the gazetteer below must read that title.
            ServiceLocator.instance(host).dbRepository.db.citiesDao().insert(CitiesEntity().apply {
                id = 1; city_id = "1000"; country_id = "1"; title = "Taipei"; lat = 25.033; lng = 121.5654; zoom = 12f; shown = 1
            })
        }
        // These wider bounds start at longitude 121.2 and also take in the airport, which the
        // region reload must drop again.
        host.model.updateMapCamera(LatLngBounds(LatLng(25.0, 121.2), LatLng(25.1, 121.6)), 11f)
        assertTrue(TestSupport.idleUntil { listTitles().contains("Taoyuan International Airport") })

        showDetailOf("100001")
        val gazetteer = host.detail().findViewById<TextView>(R.id.gazetteer)
        // single requires exactly one ClickableSpan in the text; its onClick is called directly,
        // because a plain click on the TextView does not reach a span.
        assertEquals("Taipei", gazetteer.text.toString())
        (gazetteer.text as Spanned).getSpans(0, gazetteer.text.length, ClickableSpan::class.java).single().onClick(gazetteer)
        assertTrue(TestSupport.idleUntil { listTitles().contains("Taipei 101") && !listTitles().contains("Taoyuan International Airport") })
    }

    @Test
    fun adRowsAreKeptWhileUnpaidAndDroppedOnceDonated() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A local function, so each call finds whatever fragment the sheet holds at that moment;
        // after the row click it returns the detail's list.
        fun sheet() = main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content)!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        // adTexts drops empty texts, so the three expected strings come from the four views it
        // reads.
        assertTrue(TestSupport.idleUntil(10000) { adTexts(sheet()) == listOf(listOf("Ad", "stub-spot-list-ad", "Open")) })

        // The detail's thread list shows its own ad, asked for with the spot's title
        val spot = main.model.spots.value!![0]!!
        rows(sheet()).first().performClick()
        assertTrue(TestSupport.idleUntil { main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content) is SpotDetailFragment })
        assertTrue(TestSupport.idleUntil { adTexts(sheet()) == listOf(listOf("Ad", spot.title, "Open")) })
        // Back returns the sheet to the list before the purchase is set up.
        main.onBackPressed()

        try {
            // The finally block calls setPaidForTests again with no argument, even when an
            // assertion fails.
            BillingClient.setPaidForTests("donate_no_ad")
            IAPHelper.getInstance()!!.onInit { it.queryPurchases() }
            assertTrue(TestSupport.idleUntil { IAPHelper.isDonated(main) && main.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content) is SpotListFragment })
            // Every row must lack an ad container; the isNotEmpty check keeps an empty list from
            // passing.
            assertTrue(TestSupport.idleUntil { rows(sheet()).isNotEmpty() && rows(sheet()).all { it.findViewById<View>(R.id.ad_container) == null } })
        } finally {
            BillingClient.setPaidForTests()
        }
    }

    private fun rows(rv: RecyclerView): List<View> {
        // The same forced layout as in titles: 1080 px wide and up to 20000 px tall, so every row
        // that fits is bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Title, text and action of each ad row that holds a loaded ad. */
    private fun adTexts(rv: RecyclerView): List<List<String>> =
        rows(rv).mapNotNull { it.findViewById<ViewGroup>(R.id.ad_container) }.filter { it.childCount > 0 }.map { ad ->
            listOf(R.id.title, R.id.subtitle, R.id.body, R.id.button_action).mapNotNull { ad.findViewById<TextView>(it)?.text?.toString() }.filter { it.isNotEmpty() }
        }
}
