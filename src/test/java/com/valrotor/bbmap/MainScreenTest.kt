package com.valrotor.bbmap

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.android.BzSettings
import com.fenrovo.android.account.ContactUsActivity
import com.fenrovo.android.account.LoginActivity
import com.fenrovo.android.iap.IAPActivity
import com.fenrovo.util.ContextUtils
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.myspots.SavedCountriesFragment
import com.valrotor.bbmap.offlinemaps.OfflineMapsActivity
import com.valrotor.bbmap.settings.SettingsActivity
import com.valrotor.bbmap.spot.SpotDetailFragment
import com.valrotor.bbmap.spot.SpotListFragment
import com.valrotor.bbmap.ui.maps.GoogleMapView
import com.valrotor.bbmap.ui.maps.SKMapsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The main screen's jobs (issue 5), each through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.stop()
        System.clearProperty("stub.iscn")
        TestSupport.resetSingletons()
    }

    private fun launch(intent: Intent? = null): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller!!.get()
    }

    private fun MainActivity.sheetTop() = supportFragmentManager.findFragmentById(R.id.bottom_sheet_content)

    private fun MainActivity.spotRows(): RecyclerView =
        sheetTop()!!.requireView().findViewById(R.id.recyclerview)

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun myLocationButtonAsksForThePermission() {
        val activity = launch()
        activity.findViewById<View>(R.id.button_my_location).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun onlineButtonSwitchesToTheOfflineMapAndBack() {
        val activity = launch()
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is GoogleMapView && activity.mMapViewHolder.isReadyForSwitchingMap })
        activity.findViewById<View>(R.id.online_button).performClick()
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is SKMapsView })
        assertEquals(activity.getString(R.string.switched_to_offline_mode), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<View>(R.id.online_button).isActivated)
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.isReadyForSwitchingMap })

        activity.findViewById<View>(R.id.online_button).performClick()
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is GoogleMapView })
        assertEquals(activity.getString(R.string.switched_to_online_mode), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverInChinaTurnsOnChinaModeWithTheSkMap() {
        System.setProperty("stub.iscn", "true")
        val activity = launch()
        assertTrue(TestSupport.idleUntil { ContextUtils.IS_CHINA })
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is SKMapsView })
        assertTrue(activity.findViewById<View>(R.id.online_button).isActivated)
    }

    @Test
    fun spotsAroundTheCameraFillTheListAndSelectingOneShowsItsDetail() {
        val activity = launch()
        assertTrue(TestSupport.idleUntil(10000) { (activity.spotRows().adapter?.itemCount ?: 0) > 0 })
        val first = activity.model.spots.value!![0]!!
        TestSupport.idleUntil { activity.spotRows().childCount > 0 }
        assertTrue(texts(activity.spotRows().getChildAt(0)).contains(first.title))

        activity.spotRows().getChildAt(0).performClick()
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SpotDetailFragment })
        assertEquals(first.id, activity.model.selectedSpot.value?.id)

        activity.onBackPressed()
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SpotListFragment })
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val activity = launch()
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        val expected = mapOf(
            R.id.nav_offline_maps to OfflineMapsActivity::class.java.name,
            R.id.nav_feedback to ContactUsActivity::class.java.name,
            R.id.nav_settings to SettingsActivity::class.java.name,
            R.id.nav_donate to IAPActivity::class.java.name)
        for ((id, target) in expected) {
            nav.menu.performIdentifierAction(id, 0)
            assertEquals(target, shadowOf(activity).nextStartedActivity.component?.className)
        }
        nav.menu.performIdentifierAction(R.id.nav_dl_bbforum, 0)
        assertEquals("http://localhost:18080/forum/apps.php", shadowOf(activity).nextStartedActivity.dataString)
        nav.menu.performIdentifierAction(R.id.nav_share_app, 0)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://localhost:18080/forum/map.php"))

        // logged out: the header's login button opens the login screen
        activity.findViewById<View>(R.id.button_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun drawerHeaderShowsTheLoggedInMember() {
        DbTestUtil.logIn(app, "walker")
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_login).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.user_section).visibility)
        assertEquals("walker", activity.findViewById<TextView>(R.id.user_name).text.toString())
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        assertTrue(nav.menu.findItem(R.id.nav_saved_spots).isVisible)
        assertTrue(TestSupport.idleUntil { (nav.menu.findItem(R.id.nav_saved_spots).actionView as TextView).text.toString() == "0" })
        nav.menu.performIdentifierAction(R.id.nav_saved_spots, 0)
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SavedCountriesFragment })
    }

    @Test
    fun storedLoginThatTheServerDoesNotKnowIsDropped() {
        BzSettings.updateLoggedInUserInfo(app, "77", "ghost", "", "")
        val activity = launch()
        assertTrue(TestSupport.idleUntil { !BzSettings.hasActiveAccount(activity) })
        assertEquals(activity.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        assertTrue(TestSupport.idleUntil { activity.findViewById<View>(R.id.button_login).visibility == View.VISIBLE })
    }

    @Test
    fun deepLinkOpensASpotAndNewIntentARegion() {
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("bbmap://map?discover&gtype=spot&gid=100001")))
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SpotDetailFragment })
        assertEquals("100001", activity.model.selectedSpot.value?.id)

        controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bbmap://map?discover=1&gtype=city&gid=1000&filter%5B%5D=hotel")))
        assertTrue(TestSupport.idleUntil { activity.model.search.value?.gid == "1000" })
        assertEquals("city", activity.model.search.value?.gtype)
        assertEquals(listOf("hotel"), activity.model.filters.value?.toList())
    }

    @Test
    fun settingsShowAccuracyModeLogInAndLanguage() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        var settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        var fragment = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        val accuracy = fragment.findPreference<Preference>("pref_accuracy_mode")!!
        assertEquals("Location mode: High accuracy", accuracy.title.toString())
        accuracy.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).nextStartedActivity.action)

        val account = fragment.findPreference<Preference>("pref_account")!!
        assertEquals(settings.getString(R.string.sign_in_bbkz_account), account.title.toString())
        account.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)

        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fragment = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        val language = fragment.findPreference<ListPreference>("pref_locale")!!
        assertTrue(language.callChangeListener("zh_CN"))
        assertEquals("zh_CN", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_locale", null))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun ratingPromptOnItsLaunchAndNeverStopsIt() {
        // remote config defaults: first rating prompt at the 5th launch
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_launched_times", 4).commit()
        val activity = launch()
        assertTrue(TestSupport.idleUntil { latestDialog()?.isShowing == true })
        val dialog = latestDialog()!!
        assertEquals(activity.getString(R.string.ask_for_rating_msg), message(dialog))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(TestSupport.idleUntil { !dialog.isShowing })
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_ask_for_rating", true))
    }

    @Test
    fun donationPromptOnItsLaunchAndDonateOpensTheDonationScreen() {
        // first donation prompt at the 3rd launch, before the first rating prompt
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_launched_times", 2).commit()
        val activity = launch()
        assertTrue(TestSupport.idleUntil { latestDialog()?.isShowing == true })
        val dialog = latestDialog()!!
        assertEquals(activity.getString(R.string.ask_for_donating_msg), message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(TestSupport.idleUntil { !dialog.isShowing })
        assertEquals(IAPActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
