/*
 * Runs the main map screen: a map of spot markers and text labels, a bottom sheet that stacks a
 * spot list and spot detail fragments, and a side drawer for account and app actions. onCreate
 * wires the views, broadcast receivers and LiveData observers on MainViewModel, and those
 * observers turn spot lists into markers, move the camera and swap bottom-sheet fragments. The
 * connectivity, location-provider and sensor listeners are registered between onResume and
 * onPause, while the account and screen receivers live from onCreate to onDestroy. onPostResume
 * queues the API sync once a network is present, and onConnectivityChanged chooses which map view
 * BBKZMapViewHolder attaches. Three marker maps mirror what is drawn and are emptied whenever the
 * map provider is about to change.
 */
package com.valrotor.bbmap

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.valrotor.bbmap.databinding.ActivityMainBinding
import com.valrotor.bbmap.databinding.ContentMainBinding
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.myspots.SavedCountriesFragment
import com.valrotor.bbmap.offlinemaps.OfflineMapsActivity
import com.valrotor.bbmap.service.DownloadMapsJobService
import com.valrotor.bbmap.settings.SettingsActivity
import com.valrotor.bbmap.spot.SpotDetailFragment
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.spot.SpotListFragment
import com.valrotor.bbmap.ui.GoogleApiActivity
import com.valrotor.bbmap.ui.maps.BBKZMapViewHolder
import com.valrotor.bbmap.ui.maps.BBKZMapViewHolder.MapViewTypeWillChangeListener
import com.valrotor.bbmap.ui.maps.BBKZMarker
import com.valrotor.bbmap.ui.maps.IconGenerator
import com.valrotor.bbmap.ui.widget.CompatImageView
import com.fenrovo.android.BzSettings
import com.fenrovo.android.account.ContactUsActivity
import com.fenrovo.android.account.LoginActivity
import com.fenrovo.android.iap.IAPActivity
import com.fenrovo.android.iap.IAPHelper
import com.fenrovo.android.models.SpotType
import com.fenrovo.android.ui.BzMarkerOptions
import com.fenrovo.android.ui.SpotIconGenerator
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.MapUtils
import com.fenrovo.util.SyncHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.zenbevio.android.common.ui.ads.AdUtils

/**
 * Listens to the accelerometer and magnetometer to report a compass heading, and handles the
 * drawer's menu items; googleApiClient, setupGoogleApiClient, onConnected and
 * registerHideableFooterView come from GoogleApiActivity.
 */
class MainActivity : GoogleApiActivity(), SensorEventListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built through ModelFactoryProvider for this activity. The observers in onCreate read spots,
     * selection, pinned spot, region and camera requests from it, and the rest of the activity
     * writes selection, location, filters and map mode back.
     */
    val model: MainViewModel by viewModels(factoryProducer = ModelFactoryProvider(this))

    private lateinit var _binding: ActivityMainBinding
    private lateinit var _bindingContent: ContentMainBinding

    /**
     * Obtained from VbApiClient.getInstance; work that needs it ready is queued with
     * addOnInitListener (ApiInitListener, MemberInitListener).
     */
    internal lateinit var mApiClient: VbApiClient
    /**
     * Only read in this class: until it is true, the connectivity receiver ignores broadcasts and
     * onPostResume skips refreshing map mode, location and user info.
     */
    internal var mInitialized: Boolean = false
    /**
     * Every marker, camera, padding and my-location call goes through this holder, whichever map
     * view it has attached.
     */
    internal lateinit var mMapViewHolder: BBKZMapViewHolder
    internal lateinit var mBottomSheetBehavior: BottomSheetBehavior<*>
    /**
     * Created and pushed as the root back-stack entry on a fresh start, or found again by tag
     * after recreation; it is told about purchases.
     */
    private lateinit var mSpotListFragment: SpotListFragment

    private lateinit var mButtonLogin: View
    private lateinit var mViewUserInfo: View
    /**
     * Drawer item for saved spots, shown only when logged in; its action view is the save count
     * TextView.
     */
    private lateinit var mButtonSavedSpots: MenuItem
    private lateinit var mTextViewNumberOfSaves: TextView
    internal lateinit var mTextViewUserName: TextView
    internal lateinit var mTextViewUserInfo: TextView
    internal lateinit var mImageViewAvatar: CompatImageView

    /**
     * Receives account, saves, map and purchase broadcasts from onCreate until onDestroy.
     */
    private var mMessageReceiver: BroadcastReceiver? = null
    // Set from the start, so the first resume with a network runs ApiInitListener (China check and sync).
    private var mPendingSyncData: Boolean = true
    /**
     * Registered in onResume, then unregistered and set back to null in onPause, so the null check
     * registers a fresh receiver on every resume.
     */
    private var mConnectivityStatusReceiver: BroadcastReceiver? = null
    private var mLocationServiceReceiver: BroadcastReceiver? = null
    /**
     * Registered for both screen on and screen off; either one marks data for another sync.
     */
    private var mScreenOffReceiver: BroadcastReceiver? = null

    // location/gps
    private lateinit var mLocationClient: FusedLocationProviderClient
    /**
     * Handles fused location updates requested in onLocationModeChange. In China mode the fix goes
     * through MapUtils.wgsToGcj, and the same Location object is changed in place before it
     * reaches the map and the view model.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // No fix in the result means nothing to report.
            val location = locationResult.lastLocation ?: return
            if (ContextUtils.IS_CHINA) {
                val newLoc = MapUtils.wgsToGcj(location.latitude, location.longitude)
                location.latitude = newLoc[0]
                location.longitude = newLoc[1]
            }
            onLocationChanged(location)
        }
    }
    // orientation
    private lateinit var mSensorManager: SensorManager
    /**
     * Latest raw sensor values; each event overwrites only its own sensor's array, so the heading
     * always combines the newest reading of both.
     */
    private val mAccelerometerReading = FloatArray(3)
    private val mMagnetometerReading = FloatArray(3)

    /**
     * 3x3 rotation matrix filled by SensorManager.getRotationMatrix.
     */
    private val mRotationMatrix = FloatArray(9)
    /**
     * Azimuth, pitch and roll in radians from SensorManager.getOrientation; only index 0 is used,
     * for the heading.
     */
    private val mOrientationAngles = FloatArray(3)

    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    private lateinit var mSpotHelper: SpotHelper

    private lateinit var mIconFactory: IconGenerator
    private lateinit var spotIconGenerator: SpotIconGenerator

    /**
     * Marker to spot for the plain spot markers, at most 30 because updateMarkers takes only the
     * first 30 spots.
     */
    private val mSpotMarkers = hashMapOf<BBKZMarker, SpotWithMeta>()
    /**
     * Marker to spot for saved spots, drawn independently of the plain list.
     */
    private val mSavedSpotMarkers = hashMapOf<BBKZMarker, SpotWithMeta>()
    /**
     * Marker to spot for the text labels of the first MAX_MARKER_LABEL_COUNT spots.
     */
    internal val mLabelMarkers = hashMapOf<BBKZMarker, SpotWithMeta>()
    /**
     * Single label for the selected spot and single label for the pinned spot; each is removed
     * before its replacement is added.
     */
    private var mSelectedMarker: BBKZMarker? = null
    private var mPinnedMarker: BBKZMarker? = null

    /**
     * Only cleared in this class; while true, clearing the selection hides the bottom sheet.
     */
    private var mShownSpotDetailInFullScreenMode = false

    /**
     * Cleared once the camera has a position to keep: a viewport restored from the view model, or
     * a completed move to the current location.
     */
    internal var mAutoMoveToCurrentPositionOnReady = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The two SKU ids are instance properties, initialized during construction, so they
        // already hold their values here.
        IAPHelper.initialize(applicationContext, R.mipmap.ic_launcher, arrayOf(SKU_DONATE_NO_AD, SKU_DONATE_VIP), arrayOf())

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) {}

        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mLocationClient = LocationServices.getFusedLocationProviderClient(this)

        mIconFactory = IconGenerator(this)
        spotIconGenerator = SpotIconGenerator(this)

        ContextUtils.appUpgrade(this)

        // Copies the user id and password cookies into BzSettings, recording the user id as the
        // logged-in user with empty other fields, then empties the store, so the copy happens only
        // while such cookies remain.
        val cookieStore = ContextUtils.getCookieManager(this).cookieStore
        for (cookie in cookieStore.cookies) {
            if ("bbkz_userid" == cookie.name) {
                BzSettings.addCookie("bbkz_userid", cookie.value)
                BzSettings.updateLoggedInUserInfo(this, cookie.value, "", "", "")
            } else if ("bbkz_password" == cookie.name) {
                BzSettings.addCookie("bbkz_password", cookie.value)
            }
        }

        ContextUtils.getCookieManager(this).cookieStore.removeAll()

        mApiClient = VbApiClient.getInstance(applicationContext)

        // Must run before fetchRemoteConfig, which uses mFirebaseRemoteConfig.
        initRemoteConfig()

        _binding = ActivityMainBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            _bindingContent = it.mainContent
        }

        ContextUtils.enableChinaMode(this, false)

        // Once this client connects, onConnected calls onLocationModeChange, which starts location
        // updates.
        setupGoogleApiClient(LocationServices.API)

        // After recreation the fragment manager restores the list fragment itself, so it is only
        // looked up by tag; adding it again would put a second copy on the stack. Its entry is
        // named after the class, which the selectedSpot observer pops back to.
        if (savedInstanceState == null) {
            // Create the list fragment
            mSpotListFragment = SpotListFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.bottom_sheet_content, mSpotListFragment, SpotListFragment::class.java.simpleName)
                .addToBackStack(SpotListFragment::class.java.simpleName)
                .commit()
        } else {
            mSpotListFragment = supportFragmentManager.findFragmentByTag(SpotListFragment::class.java.simpleName) as SpotListFragment
        }
        // Starts collapsed at panel_peek_height and may be hidden. The callback sets the map's
        // bottom padding to zero when hidden and to panel_default_height in any other state, so
        // the map's visible center sits above the sheet.
        mBottomSheetBehavior = BottomSheetBehavior.from(_binding.bottomSheet).apply {
            peekHeight = resources.getDimensionPixelSize(R.dimen.panel_peek_height)
            state = BottomSheetBehavior.STATE_COLLAPSED
            // update bottom padding to move the center of the map up if the bottom sheet is not hidden.
            isHideable = true
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            mMapViewHolder.setPadding(0, 0, 0, 0)
                        }
                        else -> {
                            mMapViewHolder.setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.panel_default_height))
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }

        registerHideableFooterView(_binding.bottomSheet)

        mSpotHelper = SpotHelper(this)

        // The initial bottom padding matches the collapsed sheet, before any callback has fired.
        mMapViewHolder = BBKZMapViewHolder(R.id.map_container).apply {
            val res = resources
            setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.panel_default_height))
            setMapViewCallbacks(MapCallbacks(this@MainActivity))
        }

        _bindingContent.settingsButton.setOnClickListener { _binding.drawerLayout.openDrawer(GravityCompat.END) }
        _bindingContent.buttonMyLocation.setOnClickListener{
            // The final argument is true here and false in onLocationModeChange. The camera moves
            // only if the check passes now; a granted reply to
            // PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION makes the same move in
            // onRequestPermissionsResult.
            if (ContextUtils.locationPermissionRequired(this, PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION, true)) {
                moveCameraToMyLocation()
            }
        }
        _bindingContent.onlineButton.setOnClickListener {
            // Taps are ignored while the holder is not ready to switch map views.
            if (!mMapViewHolder.isReadyForSwitchingMap) {
                return@setOnClickListener
            }
            // Going offline is always allowed, going online only when networkRequired passes. The
            // new value reaches onConnectivityChanged through the onlineMapEnabled observer.
            if (ContextUtils.isOnlineMode(this)) {
                model.setOnlineMapEnabled(false)
            } else if (ContextUtils.networkRequired(this)) {
                model.setOnlineMapEnabled(true)
            }
            AnalyticsHelper.sendUIEvent("click", "map mode")
        }

        _binding.navView.setNavigationItemSelectedListener(this)
        _binding.navView.getHeaderView(0).also{
            mButtonLogin = it.findViewById(R.id.button_login)
            mViewUserInfo = it.findViewById(R.id.user_section)
        }

        mButtonSavedSpots = _binding.navView.menu.findItem(R.id.nav_saved_spots)

        // The donate item reads "donated" once a donation exists; the purchase broadcast updates
        // it later.
        _binding.navView.menu.findItem(R.id.nav_donate).setTitle(if (IAPHelper.isDonated(this)) R.string.donated else R.string.donate)

        // The saved spots item must declare a TextView action view, or this cast throws.
        mTextViewNumberOfSaves = (mButtonSavedSpots.actionView as TextView).also {
            it.gravity = Gravity.CENTER_VERTICAL
            it.setTypeface(null, Typeface.BOLD)
            it.setTextColor(resources.getColor(R.color.grey))
        }

        _binding.navView.getHeaderView(0).also {
            mImageViewAvatar = it.findViewById(R.id.avatar)
            mTextViewUserName = it.findViewById(R.id.user_name)
            mTextViewUserInfo = it.findViewById(R.id.user_info)
        }

        mButtonLogin.setOnClickListener {
            if (ContextUtils.networkRequired(this)) {
                val intent = Intent()
                intent.setClass(this, LoginActivity::class.java)
                startActivity(intent)
            }
        }

        if (mMessageReceiver == null) {
            mMessageReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    // A change of account refreshes the drawer, flags the model and invalidates
                    // the spot list, so the lists are reloaded for the new user.
                    if ("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE" == action) {
                        onAccountStatusChanged(BzSettings.hasActiveAccount(this@MainActivity))
                        model.accountStateChanged.postValue(true)
                        model.invalidateSpotList()
                    } else  if ("com.fenrovo.action.ACTION_SKMAP_CHANGE" == action) {
                    } else  if (IAPHelper.ACTION_ON_PURCHASE == action) {
                        // After a purchase the donate title is recomputed and the list fragment is
                        // told.
                        _binding.navView.menu.findItem(R.id.nav_donate).setTitle(if (IAPHelper.isDonated(this@MainActivity)) R.string.donated else R.string.donate)
                        mSpotListFragment.onPurchased()
                    }
                }
            }
            val filters = IntentFilter().apply {
                addAction("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE")
                addAction("com.fenrovo.action.ACTION_SAVES_CHANGE")
                addAction("com.fenrovo.action.ACTION_SKMAP_CHANGE")
                addAction(IAPHelper.ACTION_ON_PURCHASE)
            }
            // From API 33 the receiver is registered as not exported, so only broadcasts sent
            // within the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mMessageReceiver, filters, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(mMessageReceiver, filters)
            }
        }

        if (mScreenOffReceiver == null){
            val filters = IntentFilter(Intent.ACTION_SCREEN_ON).apply {
                addAction(Intent.ACTION_SCREEN_OFF)
            }
            mScreenOffReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Any screen on or off makes the next onPostResume with a network queue
                    // ApiInitListener again.
                    mPendingSyncData = true
                }
            }
            registerReceiver(mScreenOffReceiver, filters)
        }


        // A center already held by the view model becomes the map's default viewport, with zoom -1
        // when none is stored, and the automatic move to the current position is skipped.
        model.mapCenter.value?.let {
            val zoom = model.mapZoom.value ?: -1f
            mMapViewHolder.setDefaultViewport(it, zoom)
            mAutoMoveToCurrentPositionOnReady = false
        }

        // One list feeds both: markers for up to its first 30 spots and labels for up to its first
        // 7.
        model.spots.observe(this) {
            updateMarkers(it.toTypedArray())
            showLabels(it.toTypedArray())
        }

        // Null entries are dropped before diffing against the saved markers.
        model.savedSpots.observe(this) {
            updateSavedMarkers(it.filterNotNull().toTypedArray())
        }

        model.region.observe(this) {
            if (it != null) {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                mMapViewHolder.updateCamera(LatLng(it.lat, it.lng), it.zoom, true)
            }
        }

        // Each non-null request collapses the sheet first, so the camera target is not covered by
        // an expanded panel.
        model.moveMapCameraOnce.observe(this) {
            if (it != null) {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                mMapViewHolder.updateCamera(it)
            }
        }

        // The label is refreshed even for null so a previous pinned label is removed; a pinned
        // spot then zooms the camera to ZOOM_LEVEL_NEAR (16).
        model.pinnedSpotDistinct.observe(this) {
            showPinnedSpotLabel(it)
            if (it != null) {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                mMapViewHolder.updateCamera(LatLng(it.lat, it.lng), ZOOM_LEVEL_NEAR, true)
            }
        }

        // Uses the name of the top back-stack entry, which pushes set to the class simple name.
        // For example, with [SpotListFragment, SpotDetailFragment] and a null selection, the stack
        // pops back to SpotListFragment (flag 0 keeps that entry); a non-null selection with the
        // list on top pushes a new detail fragment.
        model.selectedSpot.observe(this) {
            showSelectedSpotLabel(it)

            val lastFragmentName = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            val shown = lastFragmentName == SpotDetailFragment::class.simpleName

            if (it == null) {
                if (shown) {
                    supportFragmentManager.popBackStack(SpotListFragment::class.java.simpleName, 0)
                }
            }
            else {
                if (!shown) {
                    val spotDetailFragment = SpotDetailFragment.newInstance()
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    // The slide-up animation is used only when the sheet is collapsed.
                    if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.fade_out, R.anim.steady, R.anim.slide_down)
                    }
                    fragmentTransaction.replace(R.id.bottom_sheet_content, spotDetailFragment)
                        .addToBackStack(spotDetailFragment.javaClass.simpleName)
                        .commit()
                }
                // A hidden sheet is brought back collapsed so the details can be seen.
                if (mBottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }

        model.savedSpotCount.observe(this) {
            // Counts are capped for display: 1200 shows "999+", 999 shows "999".
            if (it > 999) {
                mTextViewNumberOfSaves.text = "999+"
            } else {
                mTextViewNumberOfSaves.text = it.toString()
            }

            // update overlays
            model.spots.value?.apply { updateMarkers(toTypedArray()) }
        }

        ContextUtils.increaseAppLaunchedTimes(this)

        // Sets the drawer and map mode from the current state before any broadcast arrives.
        onAccountStatusChanged(BzSettings.hasActiveAccount(this))
        onConnectivityChanged()

        // The launching intent is handled after all observers are attached, so a selection it sets
        // is acted on.
        handleIntent(intent)

        // If onlineMapEnabled already holds a value, the observer runs once on start, calling
        // onConnectivityChanged again.
        model.onlineMapEnabled.observe(this) {
            onConnectivityChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // Register the BroadcastReceiver for network connectivity changes
        if (mConnectivityStatusReceiver == null) {
            mConnectivityStatusReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (mInitialized) {
                        onConnectivityChanged()
                    }
                }
            }
            val filters = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
            registerReceiver(mConnectivityStatusReceiver, filters)
        }

        if (mLocationServiceReceiver == null) {
            mLocationServiceReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onLocationModeChange()
                }
            }
            val filters = IntentFilter().apply {
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            }
            registerReceiver(mLocationServiceReceiver, filters)
        }

        // getInstance may return null; once IAPHelper is initialized, purchases are queried and
        // ads are turned off for donors.
        IAPHelper.getInstance()?.apply {
            onInit {
                it.queryPurchases()
                AdUtils.setAdEnabled(!IAPHelper.isDonated(this@MainActivity))
            }
        }
    }

    public override fun onPostResume() {
        super.onPostResume()
        // The first resume with a network queues ApiInitListener and clears the flag; without a
        // network the flag stays set until a later resume. Otherwise, once initialized, map mode
        // and location are re-checked, since either may have changed while paused.
        if (mPendingSyncData && ContextUtils.isNetworkConnected(this)) {
            mApiClient.addOnInitListener(ApiInitListener(this))
            mPendingSyncData = false
        } else if (mInitialized) {
            onConnectivityChanged()
            onLocationModeChange()
        }

        // User info is refreshed on each resume after initialization, which picks up a login done
        // in LoginActivity.
        if (mInitialized) {
            updateUserInfo()
        }
    }

    /**
     * Location updates need a connected client, so the location state is re-evaluated on each
     * connection.
     */
    public override fun onConnected(bundle: Bundle?) {
        super.onConnected(bundle)
        onLocationModeChange()
    }

    public override fun onPause() {
        super.onPause()

        // Updates are only requested while connected, so they are removed under the same
        // condition.
        if (googleApiClient.isConnected) {
            mLocationClient.removeLocationUpdates(mLocationCallback)
        }

        // Unregister the BroadcastReceiver for network connectivity changes
        mConnectivityStatusReceiver?.let {unregisterReceiver(it)}
        mConnectivityStatusReceiver = null

        mLocationServiceReceiver?.let {unregisterReceiver(it)}
        mLocationServiceReceiver = null

        // Both sensors are unregistered so the heading stops while paused; onLocationModeChange
        // registers them again.
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two receivers are registered only in onCreate, so they are dropped only here.
        mMessageReceiver?.let {unregisterReceiver(it)}
        mMessageReceiver = null
        mScreenOffReceiver?.let {unregisterReceiver(it)}
        mScreenOffReceiver = null
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Only ACTION_VIEW intents are handled; any other action is ignored.
     */
    private fun handleIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action) {
            val intentData = intent.data
            // Runs for any link that has a "discover" parameter, with or without a value. For
            // example, "?discover&gtype=spot&gid=42" selects spot "42". Any other gtype becomes a
            // search suggestion, and each "filter[]" value becomes a spot filter.
            if (intentData != null && intentData.getQueryParameters("discover").size > 0) {
                if (intentData.getQueryParameter("gtype") == "spot") {
                    val spot = SpotWithMeta()
                    // A missing gid becomes an empty id rather than null.
                    spot.id = intentData.getQueryParameter("gid") ?: ""
                    model.selectedSpot.value = spot
                } else {
                    val sugg = SearchSugg()
                    sugg.gtype = intentData.getQueryParameter("gtype") ?: ""
                    sugg.gid = intentData.getQueryParameter("gid") ?: ""
                    sugg.tag = intentData.getQueryParameter("tag")
                    val filters = intentData.getQueryParameters("filter[]")
                    // The filters are replaced before the search result is handled; no "filter[]"
                    // values gives an empty array.
                    model.updateSpotFilters(filters?.toTypedArray() ?: arrayOf(), false)
                    model.handleSearchResult(sugg)
                }
            }
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION -> {
                // The permission is checked again, fine or coarse, before moving; a denied or
                // empty result does nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        moveCameraToMyLocation()
                    }
                }
            }
            else -> {
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Returns early until the Google API client connects; onConnected calls it again. The button's
     * activated state comes from locationPermissionRequired without asking, and it is forced off
     * when neither fine nor coarse location is granted.
     */
    private fun onLocationModeChange() {
        if (!googleApiClient.isConnected) {
            return
        }


        val activated = ContextUtils.locationPermissionRequired(this, PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION, false)
        _bindingContent.buttonMyLocation.setActivated(activated)

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            _bindingContent.buttonMyLocation.setActivated(false)
        }
        else {
            mMapViewHolder.setMyLocationEnabled(activated)
            if (mMapViewHolder.mapProvider != null && isActivated) {
                // Updates are requested at high accuracy every 3 * 1000 = 3000 ms on the main
                // looper, and both sensors are registered at normal delay to feed onSensorChanged.
                if (activated) {
                    @Suppress("DEPRECATION")
                    mLocationClient.requestLocationUpdates(
                        LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setInterval(3 * 1000),
                        mLocationCallback,
                        Looper.getMainLooper())

                    mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL)
                    mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_NORMAL)
                }
            }
        }
    }

    /**
     * Order: close an open drawer; at the root entry, collapse a sheet that is not collapsed; at a
     * collapsed root, finish instead of popping the last entry, which would empty the sheet. For
     * example, [list, detail] pops detail, while [list] with an expanded sheet only collapses it.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END)
        } else {
            if (supportFragmentManager.backStackEntryCount <= 1 && mBottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                if (supportFragmentManager.backStackEntryCount <= 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Nothing happens when the last fragment already has the same class, so tapping Saved spots
     * twice pushes it once. Entries are named after the class, which the selectedSpot observer
     * compares against.
     */
    fun pushFragment(fragment: Fragment, animate: Boolean) {
        val fragments = supportFragmentManager.fragments
        if (fragments.last()::class == fragment::class) {
            return
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (animate) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_up, R.anim.fade_out, R.anim.steady, R.anim.slide_down)
        }
        fragmentTransaction.replace(R.id.bottom_sheet_content, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }

    fun popFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Fetched values are reused for at least 3600 seconds (one hour); until a fetch activates, the
     * defaults from remote_config_defaults apply.
     */
    private fun initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * Whether the fetch succeeds or fails, ContextUtils.init still runs with the values currently
     * active, and the prompts run. The donation prompt is tried only when askForRatingIfNecessary
     * returns false, so at most one of them comes from this path.
     */
    internal fun fetchRemoteConfig() {
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task: Task<Boolean?> ->
                if (task.isSuccessful) {
                    val updated = task.result
                } else {
                    val exception = task.exception
                    exception?.printStackTrace()
                }
                ContextUtils.init(mFirebaseRemoteConfig)
                if (!ContextUtils.askForRatingIfNecessary(this, mFirebaseRemoteConfig)) {
                    ContextUtils.askForDonationIfNecessary(this, mFirebaseRemoteConfig)
                }
            }
    }

    /**
     * Toggles between the login button and the user section. A logged-in user's name and title are
     * shown, and MemberInitListener is queued for when the API client is ready; logging out resets
     * the avatar to the app logo.
     */
    private fun updateUserInfo() {
        val currentUser = BzSettings.getCurrentUser(this)
        val loggedIn = currentUser != null
        mButtonLogin.visibility = if (loggedIn) View.GONE else View.VISIBLE
        mViewUserInfo.visibility = if (loggedIn) View.VISIBLE else View.GONE
        mButtonSavedSpots.isVisible = loggedIn

        val firebaseAnalytics = BzApplication.firebaseAnalytics
        // !! throws if firebaseAnalytics is null.
        firebaseAnalytics!!.setUserProperty("logged_in", loggedIn.toString())
        if (loggedIn) {
            BzSettings.getCurrentUser(this)?.apply {
                mTextViewUserName.text = username
                mTextViewUserInfo.text = usertitle
                mApiClient.addOnInitListener(MemberInitListener(this@MainActivity, this))
            }
        } else {
            mImageViewAvatar.scaleType = ImageView.ScaleType.CENTER_INSIDE
            mImageViewAvatar.setImageResource(R.drawable.ic_bbkzlogo)
        }
    }

    fun onAccountStatusChanged(login: Boolean) {
        updateUserInfo()
        // Saves are synced only on login; logging out just refreshes the drawer.
        if (login) {
            SyncHelper.requestSyncSaves(this)
        }
    }

    /**
     * Online in China mode attaches attachSKMap, online elsewhere attaches attachGoogleMap, and
     * offline always attaches attachSKMap. Each listener empties the marker maps before the switch
     * and shows the matching toast. Map downloads are enqueued whenever a network is connected,
     * whatever the mode.
     */
    internal fun onConnectivityChanged() {
        val onlineMode = ContextUtils.isOnlineMode(this)
        _bindingContent.onlineButton.isActivated = onlineMode

        if (onlineMode) {
            if (ContextUtils.IS_CHINA) {
                mMapViewHolder.attachSKMap(this, object : MapViewTypeWillChangeListener {
                    override fun mapViewTypeWillChange() {
                        onMapProviderWillChange()
                        Toast.makeText(this@MainActivity, getString(R.string.switched_to_online_mode), Toast.LENGTH_LONG).show()
                    }
                })
            } else {
                mMapViewHolder.attachGoogleMap(this, object : MapViewTypeWillChangeListener {
                    override fun mapViewTypeWillChange() {
                        onMapProviderWillChange()
                        Toast.makeText(this@MainActivity, getString(R.string.switched_to_online_mode), Toast.LENGTH_LONG).show()
                    }
                })
            }
        } else {
            mMapViewHolder.attachSKMap(this, object : MapViewTypeWillChangeListener {
                override fun mapViewTypeWillChange() {
                    onMapProviderWillChange()
                    Toast.makeText(this@MainActivity, getString(R.string.switched_to_offline_mode), Toast.LENGTH_LONG).show()
                }
            })
        }

        if (ContextUtils.isNetworkConnected(this)) {
            DownloadMapsJobService.enqueueWork(this, Intent())
        }
    }

    /**
     * Empties only the bookkeeping, so the next updates treat every spot and label as new and draw
     * them on the new map; the selected and pinned markers are not touched here.
     */
    private fun onMapProviderWillChange() {
        mSpotMarkers.clear()
        mSavedSpotMarkers.clear()
        mLabelMarkers.clear()
    }

    /**
     * Null fixes are ignored; otherwise the holder gets the fix and the model gets its
     * coordinates.
     */
    private fun onLocationChanged(location: Location?) {
        if (location != null) {
            mMapViewHolder.reportNewGPSPosition(location)
            model.myLocation.postValue(LatLng(location.latitude, location.longitude))
        }
    }

    /**
     * List differences using SpotWithMeta equality. For example, with {A, B} drawn and [B, C] new,
     * A's marker is found through its tag, removed from the map and the map of saved markers, and
     * a marker for C is added.
     */
    private fun updateSavedMarkers(spots: Array<SpotWithMeta>) {
        val adding = spots.toList().minus(mSavedSpotMarkers.values.toList())
        val removing = mSavedSpotMarkers.values.toList().minus(spots.toList())

        val removingObj = mSavedSpotMarkers
            .filterKeys { removing.contains(it.tag) }

        // remove outdated markers
        for (entry in removingObj) {
            mMapViewHolder.removeMarker(entry.key)
        }
        mSavedSpotMarkers.keys.removeAll(removingObj.keys)

        // add new markers
        for (spot in adding) {
            addMarker(spot)?.apply {
                mSavedSpotMarkers[this] = spot
            }
        }
    }

    /**
     * Takes the first 30 spots. A drawn marker is kept only if its spot is still in the list and
     * the generator's bitmap for the spot's current type and save flag matches the marker's icon;
     * otherwise it is removed. For example, with A and B drawn and [B, C] new, where B is now
     * saved, A and B are removed and B and C are added.
     */
    private fun updateMarkers(spots: Array<SpotWithMeta>) {
        val newSpots = spots.take(30)
        val updated = mutableListOf<SpotWithMeta>()
        val addingSpots = newSpots.toMutableList()
        val removing = mutableListOf<BBKZMarker>()
        for (entry in mSpotMarkers) {
            val index = addingSpots.indexOf(entry.value)
            var needUpdate = false
                if (index > -1) {
                val spot = addingSpots[index]
                needUpdate = spotIconGenerator.getIconMarkerOptions(spot.type, spot.save).bitmap != entry.key.iconBitmap
                if (!needUpdate) {
                    updated.add(entry.value)
                }
            }
            if (addingSpots.contains(entry.value) && !needUpdate) {
                continue
            }
            // remove outdated markers
            mMapViewHolder.removeMarker(entry.key)
            removing.add(entry.key)
        }

        // Kept spots are taken out of the adding list, so only new or changed spots get markers.
        addingSpots.removeAll(updated)
        mSpotMarkers.keys.removeAll(removing)

        // add new markers
        for (spot in addingSpots) {
                addMarker(spot)?.apply {
                mSpotMarkers[this] = spot
            }
        }
    }

    /**
     * Ad spots never get a marker. Saved spots get z-index 200 so they draw above plain markers,
     * and the spot is stored as the marker's tag for lookups such as updateSavedMarkers.
     */
    private fun addMarker(spot: SpotWithMeta): BBKZMarker? {
        if (spot.type == SpotType.AD) {
            return null
        }

        val latlng = LatLng(spot.lat, spot.lng)
        val markerOptions = spotIconGenerator.getIconMarkerOptions(spot.type, spot.save)
            .position(latlng)

        if (spot.save) markerOptions.zIndex(MARKER_SAVES_INDEX)

        // Add the marker to the map
        val marker = mMapViewHolder.addMarker(markerOptions)

        marker?.tag = spot

        return marker
    }

    /**
     * Labels go to the first MAX_MARKER_LABEL_COUNT (7) spots. Labels still in that set are kept,
     * others are removed, and new ones get z-index 1000 + 7 - i, so i = 0 gets 1007 and i = 6 gets
     * 1001 and earlier spots draw on top. A kept label keeps the z-index it was given when added.
     */
    private fun showLabels(spots: Array<SpotWithMeta>) {
        val oldLabels = mutableListOf<SpotWithMeta>()
        val newLabels = mutableListOf<SpotWithMeta>()
        val removing = mutableListOf<BBKZMarker>()

        for (i in 0 until MAX_MARKER_LABEL_COUNT) {
            if (spots.size > i) {
                val label = spots[i]
                newLabels.add(label)
            }
        }

        for (entry in mLabelMarkers) {
            oldLabels.add(entry.value)
            if (!newLabels.contains(entry.value)) {
                // remove outdated markers
                mMapViewHolder.removeMarker(entry.key)
                removing.add(entry.key)
            }
        }

        newLabels.removeAll(oldLabels)
        mLabelMarkers.keys.removeAll(removing)

        for (i in newLabels.indices) {
            addLabelMarker(newLabels[i], MARKER_LABEL_BASE_INDEX + MAX_MARKER_LABEL_COUNT - i, LABEL_TYPE_NORMAL)?.apply {
                mLabelMarkers[this] = newLabels[i]
            }
        }
    }

    private fun addLabelMarker(spot: SpotWithMeta, zIndex: Float, type: Int): BBKZMarker? {
        if (spot.type == SpotType.AD) {
            return null
        }

        // Selected labels are white on colorAccent, pinned labels white on icon_default, and
        // normal labels black on white.
        val textColor = if (type == LABEL_TYPE_SELECTED || type == LABEL_TYPE_PINNED) Color.WHITE else Color.BLACK
        var background = Color.WHITE
        if (type == LABEL_TYPE_SELECTED) background = ContextCompat.getColor(this, R.color.colorAccent)
        else if (type == LABEL_TYPE_PINNED) background = ContextCompat.getColor(this, R.color.icon_default)
        // A spot icon without a bitmap counts as height 0.
        val markerIconHeight = spotIconGenerator.getIconMarkerOptions(spot.type, spot.save).bitmap?.height ?: 0
        val icon = mIconFactory.makeIcon(spot.title, textColor, background)

        // For example, a 40 px spot icon and a 20 px label give an anchor y of 40 / 2 / 20 + 1 =
        // 2.0 and an offset of (40 + 20) / 2 = 30.
        val offset = markerIconHeight / 2f / icon.height + 1

        val markerOptions = BzMarkerOptions()
            .icon(icon)
            .position(LatLng(spot.lat, spot.lng))
            .anchor(0.5f, offset)
            .offset(0f, ((markerIconHeight + icon.height) / 2).toFloat())
            .zIndex(zIndex)

        // Add the marker to the map
        val marker = mMapViewHolder.addMarker(markerOptions)

        marker?.tag = spot

        return marker
    }

    /**
     * The pinned label uses z-index 2000, above the selected label (1500), list labels (up to
     * 1007) and saved markers (200).
     */
    private fun showPinnedSpotLabel(pinned: SpotWithMeta?) {
        mPinnedMarker?.let { mMapViewHolder.removeMarker(it) }
        mPinnedMarker = null
        pinned?.apply {
            mPinnedMarker = addLabelMarker(this, MARKER_LABEL_PINNED_INDEX, LABEL_TYPE_PINNED)
            mPinnedMarker?.tag = this
        }
    }

        /**
         * Replaces the selected label. A null selection after a full-screen detail also hides the
         * sheet and clears the flag.
         */
        fun showSelectedSpotLabel(selected: SpotWithMeta?) {
            mSelectedMarker?.let { mMapViewHolder.removeMarker(it) }
            mSelectedMarker = null
            if (selected != null) {
                mSelectedMarker = addLabelMarker(selected, MARKER_LABEL_SELECTED_INDEX, LABEL_TYPE_SELECTED)
                mSelectedMarker?.tag = selected
            }
            else if (mShownSpotDetailInFullScreenMode) {
                mShownSpotDetailInFullScreenMode = false
                mBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        /**
         * Acts only if permission is already held, without asking. The my-location layer follows
         * whether location services are on. A null location skips the camera move and reaches
         * onLocationChanged, which ignores it.
         */
        internal fun moveCameraToMyLocation(animate: Boolean = true) {
        if (ContextUtils.locationPermissionRequired(this, PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION, false)) {
            mMapViewHolder.setMyLocationEnabled(ContextUtils.isLocationServiceEnabled(this))
            if (ContextUtils.isLocationServiceEnabled(this)) {
                ContextUtils.getCurrentLocation(mLocationClient) { location ->
                    location?.apply {
                        val latlng = LatLng(latitude, longitude)
                        model.myLocation.postValue(latlng)
                        mMapViewHolder.updateCamera(latlng, ZOOM_LEVEL_NEAR, animate)
                        mAutoMoveToCurrentPositionOnReady = false
                    }
                    onLocationChanged(location)
                }
            }
        }
    }

    /**
     * Each reading updates one buffer, then the heading is recomputed from both; azimuth goes from
     * radians to degrees, so pi / 2 reports 90.
     */
    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> System.arraycopy(event.values, 0, mAccelerometerReading,
                0, mAccelerometerReading.size)
            Sensor.TYPE_MAGNETIC_FIELD -> System.arraycopy(event.values, 0, mMagnetometerReading,
                0, mMagnetometerReading.size)
        }
        updateOrientationAngles()
        mMapViewHolder.reportNewHeading(mOrientationAngles[0] * 180 / Math.PI)
    }

    // Compute the three orientation angles based on the most recent readings from
    // the device's accelerometer and magnetometer.
    private fun updateOrientationAngles() {
        // Update rotation matrix, which is needed to update orientation angles.
        SensorManager.getRotationMatrix(mRotationMatrix, null,
            mAccelerometerReading, mMagnetometerReading)
        SensorManager.getOrientation(mRotationMatrix, mOrientationAngles)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Each item opens its screen, share sheet or link, then the drawer closes; returning true
     * marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_saved_spots -> {
                pushFragment(SavedCountriesFragment(), true)
            }
            R.id.nav_offline_maps -> {
                val intent = Intent()
                intent.setClass(this, OfflineMapsActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_share_app -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                val url = String.format("%s/forum/map.php", BzSettings.HOST)
                // The shared text is the app name, ": ", the promotion text, a newline, then
                // BzSettings.HOST followed by "/forum/map.php".
                val text = String.format("%s: %s\n%s", getString(R.string.app_name), getString(R.string.app_promotion), url)
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.share_to)))
                AnalyticsHelper.sendUIEvent("click", "share app")
            }
            R.id.nav_dl_bbforum -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val url = String.format("%s/forum/apps.php", BzSettings.HOST)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            R.id.nav_feedback -> {
                val intent = Intent()
                intent.setClass(this, ContactUsActivity::class.java)
                startActivity(intent)
                AnalyticsHelper.sendUIEvent("click", "feedback")
            }
            R.id.nav_settings -> {
                val intent = Intent()
                intent.setClass(this, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_donate -> {
                val intent = Intent()
                intent.setClass(this, IAPActivity::class.java)
                startActivity(intent)
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.END)
        return true
    }

    /**
     * The z-index values layer saved markers, list labels, the selected label and the pinned label
     * from bottom to top.
     */
    companion object {
        private val MARKER_SAVES_INDEX = 200.0f
        private val MARKER_LABEL_BASE_INDEX = 1000.0f
        private val MARKER_LABEL_SELECTED_INDEX = 1500.0f
        private val MARKER_LABEL_PINNED_INDEX = 2000.0f
        /**
         * Caps how many list spots get text labels in showLabels.
         */
        private val MAX_MARKER_LABEL_COUNT = 7
        private val LABEL_TYPE_NORMAL = 1
        private val LABEL_TYPE_SELECTED = 2
        private val LABEL_TYPE_PINNED = 3

        val EXTRA_PIN_SPOT = "extra_pin_spot"

        /**
         * Zoom used for both a pinned spot and the move to the current location.
         */
        val ZOOM_LEVEL_NEAR = 16f

        val REQUEST_SEARCH_SPOT = 1000

        private val PERMISSIONS_REQUEST_ACCESS_FIND_LOCATION = 1000
    }

    /**
     * Product ids passed to IAPHelper.initialize in onCreate.
     */
    val SKU_DONATE_NO_AD = "donate_no_ad"
    val SKU_DONATE_VIP = "donate_vip"
}
