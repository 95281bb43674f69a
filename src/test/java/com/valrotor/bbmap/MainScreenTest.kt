/*
 * Tests MainActivity's main-screen features under Robolectric against the StubServer on port
 * 18080: location and compass, switching between the online and offline maps, China mode, the spot
 * list and its detail, the drawer, login state, deep links, settings and the rating and donation
 * prompts. Each test launches the activity through launch, which keeps the controller so tearDown
 * can pause, stop and destroy it before the server stops and the singletons are cleared. Work that
 * arrives asynchronously is awaited with TestSupport.idleUntil, which runs the main looper until a
 * condition holds. Play services objects the activity keeps in private fields are replaced through
 * field with ConnectedApiClient and a FusedLocationProviderClient subclass whose results the test
 * controls.
 */
package com.valrotor.bbmap

import android.Manifest
import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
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
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.myspots.SavedCountriesFragment
import com.valrotor.bbmap.offlinemaps.OfflineMapsActivity
import com.valrotor.bbmap.settings.SettingsActivity
import com.valrotor.bbmap.spot.SpotDetailFragment
import com.valrotor.bbmap.spot.SpotListFragment
import com.valrotor.bbmap.ui.maps.GoogleMapView
import com.valrotor.bbmap.ui.maps.SKMapsView
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** The main screen's jobs, each through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Robolectric gives each test a new Application, so this is fetched per test instance.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Started in setUp, so it is always initialized when tearDown stops it.
     */
    private lateinit var server: StubServer
    /**
     * Stays null when a test never calls launch, which is why tearDown uses ?. on it.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        // Started after resetSingletons, so no client left from an earlier test is still pointing
        // at the previous server.
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        // Tears the activity down before the server stops, so it makes no more requests to a port
        // that is closing.
        controller?.pause()?.stop()?.destroy()
        server.stop()
        // Undoes the property set by serverInChinaTurnsOnChinaModeWithTheSkMap so it does not
        // reach later tests in the same JVM.
        System.clearProperty("stub.iscn")
        TestSupport.resetSingletons()
    }

    /**
     * A null intent gives the default launch; setup runs the activity through create, start and
     * resume before it is returned.
     */
    private fun launch(intent: Intent? = null): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /**
     * Returns whichever fragment currently fills the bottom sheet, such as the spot list, a spot's
     * detail or the saved countries, or null if none is there.
     */
    private fun MainActivity.sheetTop() = supportFragmentManager.findFragmentById(R.id.bottom_sheet_content)

    /**
     * Throws if the sheet is empty or its fragment has no view yet, so callers poll with
     * idleUntil.
     */
    private fun MainActivity.spotRows(): RecyclerView =
        sheetTop()!!.requireView().findViewById(R.id.recyclerview)

    /**
     * Collects the text of every TextView in the subtree depth-first, including hidden ones; a row
     * matches when any text in it equals the spot title.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Play services can't connect under Robolectric: stands in for a connected client. */
    private class ConnectedApiClient : GoogleApiClient() {
        /**
         * Reports itself as always connected, so the activity goes ahead as if Play services were
         * ready.
         */
        override fun isConnected() = true
        override fun isConnecting() = false
        override fun connect() {}
        override fun disconnect() {}
        override fun reconnect() {}
        override fun hasConnectedApi(api: Api<*>) = true
        override fun getConnectionResult(api: Api<*>) = ConnectionResult.RESULT_SUCCESS
        override fun blockingConnect() = ConnectionResult.RESULT_SUCCESS
        override fun blockingConnect(timeout: Long, unit: TimeUnit) = ConnectionResult.RESULT_SUCCESS
        /**
         * Throws IllegalStateException if called.
         */
        override fun clearDefaultAccountAndReconnect(): PendingResult<Status> = error("unused")
        override fun stopAutoManage(activity: FragmentActivity) {}
        /**
         * Registered callbacks are never called; the test calls activity.onConnected itself
         * instead.
         */
        override fun registerConnectionCallbacks(callbacks: ConnectionCallbacks) {}
        override fun isConnectionCallbacksRegistered(callbacks: ConnectionCallbacks) = false
        override fun unregisterConnectionCallbacks(callbacks: ConnectionCallbacks) {}
        override fun registerConnectionFailedListener(listener: OnConnectionFailedListener) {}
        override fun isConnectionFailedListenerRegistered(listener: OnConnectionFailedListener) = false
        override fun unregisterConnectionFailedListener(listener: OnConnectionFailedListener) {}
        override fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<String>) {}
    }

    /** The private field [name] of [o] (or of a superclass). */
    private fun field(o: Any, name: String): java.lang.reflect.Field {
        // Starts at the runtime class, so a field declared on a superclass is still found.
        var c: Class<*> = o.javaClass
        // If no class in the chain declares the name, the loop reaches Object's null superclass
        // and fails with a NullPointerException.
        while (c.declaredFields.none { it.name == name }) c = c.superclass
        return c.getDeclaredField(name).apply { isAccessible = true }
    }

    /**
     * Without the permission the button asks for it. With it, the fused client (standing in for Play
     * services: its last location and the callback the app hands to requestLocationUpdates) moves the
     * camera and feeds the map's my-location layer, and the compass sensors turn its heading.
     */
    @Test
    fun myLocationButtonAsksForThePermissionThenFixesAndSensorsShowPositionAndHeading() {
        val activity = launch()
        val button = activity.findViewById<View>(R.id.button_my_location)
        button.performClick()
        // With no permission granted yet, the click only requests fine location and does nothing
        // else.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The Google map loads asynchronously, so its private GoogleMap is read only after the
        // provider is a GoogleMapView.
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is GoogleMapView })
        val map = field(activity.mMapViewHolder.mapProvider!!, "mGoogleMap").get(activity.mMapViewHolder.mapProvider) as GoogleMap

        val last = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 }
        var callback: LocationCallback? = null
        field(activity, "mLocationClient").set(activity, object : FusedLocationProviderClient(app) {
            override fun getLastLocation(): Task<Location> = Tasks.forResult(last)
            override fun requestLocationUpdates(r: LocationRequest, c: LocationCallback, l: Looper?): Task<Void> =
                Tasks.forResult<Void>(null).also { callback = c }
            override fun removeLocationUpdates(c: LocationCallback): Task<Void> = Tasks.forResult<Void>(null)
        })
        field(activity, "googleApiClient").set(activity, ConnectedApiClient())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val sensorManager = app.getSystemService(SensorManager::class.java)
        // Registers both sensors with the shadow manager so getDefaultSensor finds them, both for
        // the activity and for send below.
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }
        activity.onConnected(null) // as the client calls it once connected
        // After onConnected with the permission granted, the button is activated and the map's
        // my-location layer is on.
        assertTrue(button.isActivated)
        assertTrue(map.isMyLocationEnabled)

        // With the permission granted, this click moves the camera to the last location, 48.85,
        // 2.35, at zoom 16.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LatLng(48.85, 2.35), map.cameraPosition.target)
        assertEquals(16f, map.cameraPosition.zoom)

        // Lying flat with the top to the east: gravity straight down, north to the left. The
        // map gets the heading with the next fix.
        fun send(type: Int, vararg values: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).build())
        // Under SensorManager.getRotationMatrix's convention, gravity (0, 0, 9.81) and field (-20,
        // 0, -40) give east H = E × A = (0, 196.2, 0) along the device's y axis and north along
        // -x, so the azimuth is atan2(1, 0) = 90°.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        send(Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12 }
        // Uses the callback captured by the replaced client, as Play services would when a new fix
        // arrives.
        callback!!.onLocationResult(LocationResult.create(listOf(fix)))
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the location the map was given for its my-location layer, so its position and
        // bearing can be checked.
        val shown = field(map, "myLocation").get(map) as Location
        assertEquals(LatLng(51.5, -0.12), LatLng(shown.latitude, shown.longitude))
        assertEquals(LatLng(51.5, -0.12), activity.model.myLocation.value)
        // 0.5° of tolerance allows for float error in turning the sensor values into a heading.
        assertEquals(90f, shown.bearing, 0.5f)
    }

    @Test
    fun onlineButtonSwitchesToTheOfflineMapAndBack() {
        val activity = launch()
        // The map can only be switched once isReadyForSwitchingMap is true, so the click waits for
        // it as well as for the Google map.
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is GoogleMapView && activity.mMapViewHolder.isReadyForSwitchingMap })
        activity.findViewById<View>(R.id.online_button).performClick()
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is SKMapsView })
        assertEquals(activity.getString(R.string.switched_to_offline_mode), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<View>(R.id.online_button).isActivated)
        // Waits again because the new offline map must also be ready before the second click can
        // switch back.
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.isReadyForSwitchingMap })

        activity.findViewById<View>(R.id.online_button).performClick()
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is GoogleMapView })
        assertEquals(activity.getString(R.string.switched_to_online_mode), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverInChinaTurnsOnChinaModeWithTheSkMap() {
        // Set before launch so it is already in place when the activity first contacts the server.
        System.setProperty("stub.iscn", "true")
        val activity = launch()
        // ContextUtils.IS_CHINA turns true only after the server has answered, so it is polled.
        assertTrue(TestSupport.idleUntil { ContextUtils.IS_CHINA })
        assertTrue(TestSupport.idleUntil { activity.mMapViewHolder.mapProvider is SKMapsView })
        assertTrue(activity.findViewById<View>(R.id.online_button).isActivated)
    }

    @Test
    fun spotsAroundTheCameraFillTheListAndSelectingOneShowsItsDetail() {
        val activity = launch()
        // Up to ten seconds, since the spots come from the server for the area around the camera.
        assertTrue(TestSupport.idleUntil(10000) { (activity.spotRows().adapter?.itemCount ?: 0) > 0 })
        val first = activity.model.spots.value!![0]!!
        // The return value is not checked; if the rows never appear, getChildAt(0) below is null
        // and texts fails.
        TestSupport.idleUntil { activity.spotRows().childCount > 0 }
        assertTrue(texts(activity.spotRows().getChildAt(0)).contains(first.title))

        activity.spotRows().getChildAt(0).performClick()
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SpotDetailFragment })
        // Selecting the row also sets the model's selectedSpot to that same spot.
        assertEquals(first.id, activity.model.selectedSpot.value?.id)

        // Back pops the detail and brings the list back into the sheet.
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
            // Flag 0 runs the item the same way as a tap; each click queues one started intent.
            nav.menu.performIdentifierAction(id, 0)
            // nextStartedActivity removes the intent it returns from the shadow's queue, so each
            // check sees only the intent started by its own item.
            assertEquals(target, shadowOf(activity).nextStartedActivity.component?.className)
        }
        nav.menu.performIdentifierAction(R.id.nav_dl_bbforum, 0)
        // The forum link is built on the host the tests use, localhost:18080.
        assertEquals("http://localhost:18080/forum/apps.php", shadowOf(activity).nextStartedActivity.dataString)
        nav.menu.performIdentifierAction(R.id.nav_share_app, 0)
        // The share item starts a chooser, so the share intent itself is the parcelable stored
        // under EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://localhost:18080/forum/map.php"))

        // logged out: the header's login button opens the login screen
        activity.findViewById<View>(R.id.button_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun drawerHeaderShowsTheLoggedInMember() {
        // Logged in before launch, so the drawer header is built for a member from the start.
        DbTestUtil.logIn(app, "walker")
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_login).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.user_section).visibility)
        assertEquals("walker", activity.findViewById<TextView>(R.id.user_name).text.toString())
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        assertTrue(nav.menu.findItem(R.id.nav_saved_spots).isVisible)
        // The saved-spots count is filled asynchronously; for a new member it is "0".
        assertTrue(TestSupport.idleUntil { (nav.menu.findItem(R.id.nav_saved_spots).actionView as TextView).text.toString() == "0" })
        nav.menu.performIdentifierAction(R.id.nav_saved_spots, 0)
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SavedCountriesFragment })
    }

    @Test
    fun storedLoginThatTheServerDoesNotKnowIsDropped() {
        // Stores a login, id "77" and name "ghost", that the server does not know, so checking it
        // on launch fails.
        BzSettings.updateLoggedInUserInfo(app, "77", "ghost", "", "")
        val activity = launch()
        // On that failure the stored account is cleared, a login_expired toast is shown and the
        // login button comes back.
        assertTrue(TestSupport.idleUntil { !BzSettings.hasActiveAccount(activity) })
        assertEquals(activity.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast())
        assertTrue(TestSupport.idleUntil { activity.findViewById<View>(R.id.button_login).visibility == View.VISIBLE })
    }

    @Test
    fun deepLinkOpensASpotAndNewIntentARegion() {
        // The discover key has no value here, yet the link still opens spot 100001 in the detail
        // sheet.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("bbmap://map?discover&gtype=spot&gid=100001")))
        assertTrue(TestSupport.idleUntil { activity.sheetTop() is SpotDetailFragment })
        assertEquals("100001", activity.model.selectedSpot.value?.id)

        // newIntent delivers to the same activity instance; filter%5B%5D is the percent-encoded
        // filter[], so the filter list becomes ["hotel"].
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bbmap://map?discover=1&gtype=city&gid=1000&filter%5B%5D=hotel")))
        assertTrue(TestSupport.idleUntil { activity.model.search.value?.gid == "1000" })
        assertEquals("city", activity.model.search.value?.gtype)
        assertEquals(listOf("hotel"), activity.model.filters.value?.toList())
    }

    @Test
    fun settingsShowAccuracyModeLogInAndLanguage() {
        // Set before the screen is built, since the accuracy title is read from this setting.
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
        // Opening the login screen also finishes Settings, so a new instance is built for the
        // language check.
        assertTrue(settings.isFinishing)

        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fragment = settings.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        val language = fragment.findPreference<ListPreference>("pref_locale")!!
        // callChangeListener only runs the preference's change listener, so the stored value
        // checked next must have been written by that listener.
        assertTrue(language.callChangeListener("zh_CN"))
        assertEquals("zh_CN", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_locale", null))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The restart clears the task, so no screen in the old language stays on the back stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /**
     * Returns null when no dialog has been shown or the latest one is not an AlertDialog, which
     * lets idleUntil keep polling.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun ratingPromptOnItsLaunchAndNeverStopsIt() {
        // remote config defaults: first rating prompt at the 5th launch
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_launched_times", 4).commit()
        // The stored count is 4, so this launch is the fifth.
        val activity = launch()
        assertTrue(TestSupport.idleUntil { latestDialog()?.isShowing == true })
        val dialog = latestDialog()!!
        assertEquals(activity.getString(R.string.ask_for_rating_msg), message(dialog))
        // The negative button is "never": it closes the dialog and sets pref_ask_for_rating to
        // false, so the prompt is not shown again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(TestSupport.idleUntil { !dialog.isShowing })
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_ask_for_rating", true))
    }

    @Test
    fun donationPromptOnItsLaunchAndDonateOpensTheDonationScreen() {
        // first donation prompt at the 3rd launch, before the first rating prompt
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_app_launched_times", 2).commit()
        // The stored count is 2, so this launch is the third.
        val activity = launch()
        assertTrue(TestSupport.idleUntil { latestDialog()?.isShowing == true })
        val dialog = latestDialog()!!
        assertEquals(activity.getString(R.string.ask_for_donating_msg), message(dialog))
        // The positive button closes the dialog and starts IAPActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(TestSupport.idleUntil { !dialog.isShowing })
        assertEquals(IAPActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
