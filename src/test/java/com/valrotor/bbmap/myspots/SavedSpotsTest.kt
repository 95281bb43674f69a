/*
 * Drives the saved-spots drawer of MainActivity against the StubServer started for each test. Each
 * test writes its data through the repository on a background thread, then builds the activity and
 * polls the UI with idleUntil until the badge, the SavedCountriesFragment list and the
 * SavedSpotsFragment list show the expected rows. The first test follows the path from the badge
 * through both lists to the spot selected in MainViewModel. The second opens a country holding
 * 1000 saved spots. The third saves a Google place that gets its id from the server first. setUp
 * and tearDown reset the cached singletons around every test.
 */
package com.valrotor.bbmap.myspots

import android.app.Application
import androidx.fragment.app.Fragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.idleUntil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.fenrovo.model.BzCountry
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SavedSpotsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Resetting before the server starts means this test begins with no database, locator or
        // client left over from an earlier one.
        DbTestUtil.reset()
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        DbTestUtil.reset()
    }

    @Test
    fun drawerListsSavedSpotsByCountryAndCountsThem() {
        // Creates a user named keeper on the stub server and logs in before any spot is saved.
        DbTestUtil.logIn(app, "keeper")
        val repo = ServiceLocator.instance(app).dbRepository
        // The repository calls run off the main thread, as Room requires, while the main looper
        // keeps delivering.
        inBackground {
            runBlocking {
                repo.insertOrUpdateCountry(BzCountry().apply { country_id = "2"; country_code = "JP"; title = "Japan"; lat = 36.2; lng = 138.2; zoom = 5f })
                repo.saveSpot(spot("200001", "Tokyo Tower", "2"))
                repo.saveSpot(spot("210001", "Osaka Castle", "2"))
                // This spot has no country, so it is expected under the others row.
                repo.saveSpot(spot("900001", "Lone Rock", null))
                repo.saveSpot(spot("200003", "Senso-ji", "2"))
                // Saving and then unsaving Senso-ji leaves three saved spots, so the badge must
                // read 3, not 4.
                repo.unsaveSpot(spot("200003", "Senso-ji", "2"))
            }
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val badge = menu.findItem(R.id.nav_saved_spots).actionView as TextView
        // The badge is the action view of the saved-spots item and fills in asynchronously, so the
        // test polls it instead of asserting once.
        idleUntil { badge.text.toString() == "3" }

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_saved_spots))
        val countries = list<SavedCountriesFragment>(activity)
        // Each row joins the title and count texts with a space. Japan holds Tokyo Tower and Osaka
        // Castle, which gives "Japan 2". Lone Rock falls under the others string with a count of
        // 1.
        idleUntil { rows(countries, R.id.title, R.id.count) == listOf("Japan 2", "${activity.getString(R.string.others)} 1") }

        // Clicking the Japan row swaps the bottom sheet over to SavedSpotsFragment.
        countries.getChildAt(0).performClick()
        val spots = list<SavedSpotsFragment>(activity)
        // Senso-ji must be missing because it was unsaved, leaving only the two Japanese spots.
        idleUntil { rows(spots, R.id.title) == listOf("Tokyo Tower", "Osaka Castle") }
        // The second row is Osaka Castle, so selecting it must set MainViewModel.selectedSpot to
        // id 210001.
        spots.getChildAt(1).performClick()
        // The provider is scoped to the activity, so this returns the same MainViewModel that the
        // fragment updates.
        val mainModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        idleUntil { mainModel.selectedSpot.value?.id == "210001" }
    }

    @Test
    fun countryWithMoreSavedSpotsThanTheFirstLoadOpens() {
        // No user logs in here. The saves go straight through the repository.
        val repo = ServiceLocator.instance(app).dbRepository
        inBackground {
            runBlocking {
                repo.insertOrUpdateCountry(BzCountry().apply { country_id = "2"; country_code = "JP"; title = "Japan"; lat = 36.2; lng = 138.2; zoom = 5f })
                // This makes 1000 saves in country 2. The ids are "2" followed by i, from 20 up to
                // 2999, and no two are the same.
                for (i in 0 until 1000) repo.saveSpot(spot("2$i", "Spot $i", "2"))
            }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_saved_spots))
        val countries = list<SavedCountriesFragment>(activity)
        // Only the count text is read. The single row must say 1000, so the count covers every
        // saved spot in the country.
        idleUntil { rows(countries, R.id.count) == listOf("1000") }

        countries.getChildAt(0).performClick()
        val spots = list<SavedSpotsFragment>(activity)
        // This passes as soon as any spot row is laid out after opening the large country.
        idleUntil { spots.childCount > 0 }
    }

    @Test
    fun googlePlaceIsCreatedOnTheServerThenSaved() {
        // Waits only for the api_init answer. No user logs in.
        DbTestUtil.apiClient(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The place has a Google place_id but no spot id of its own.
        val place = SpotWithMeta().apply { place_id = "ChIJ-stub-taipei-101"; title = "Taipei 101" }
        ViewModelProvider(activity).get(MainViewModel::class.java).saveSpot(place)
        // saveSpot fills in id on this same object once the server has created the spot, so
        // polling it shows the create call has returned.
        idleUntil { place.id.isNotBlank() }
        val repo = ServiceLocator.instance(app).dbRepository
        // The query runs inside inBackground for Room. The place counts as saved once any returned
        // row has a meta_value of "1".
        idleUntil { inBackground { repo.querySavedSpotIdsByIds(arrayOf(place.id)) }.any { it.meta_value == "1" } }
    }

    private fun spot(id: String, title: String, country: String?) =
        SpotWithMeta().apply { this.id = id; this.title = title; lat = 35.0; lng = 139.0; country_id = country }

    /** The list of the fragment shown in the bottom sheet, once [F] is the one shown. */
    private inline fun <reified F : Fragment> list(activity: MainActivity): RecyclerView {
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content) is F }
        // Fragment swaps happen after the click, so the helper waits until the bottom sheet holds
        // an F before taking its recyclerview.
        return activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content)!!.requireView().findViewById(R.id.recyclerview)
    }

    /**
     * Returns one string per laid-out child, made of the texts of the given view ids joined by
     * spaces. For example, title and count give "Japan 2". Adapter items that are not laid out are
     * not read.
     */
    private fun rows(list: RecyclerView, vararg ids: Int): List<String> = (0 until list.childCount).map { i ->
        ids.joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }
}
