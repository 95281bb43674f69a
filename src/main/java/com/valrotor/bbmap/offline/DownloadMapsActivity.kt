/*
 * Shows a map above a bottom sheet that lists offline maps, and keeps that list tied to where the
 * user is looking. Each time the camera settles, the center of the visible region is posted to the
 * view model, and the view model's paged list is sent to the adapter and scrolled to the top.
 * Tapping a row draws that map's bounding rectangle and animates the camera to it. A flag stops
 * that camera move from reloading the list. Download work is queued whenever the network is
 * connected at creation, or when a connectivity broadcast arrives while the activity is resumed.
 */
package com.valrotor.bbmap.offline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.ActivityMapPreviewBinding
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.offlinemaps.OfflineMapsAdapter
import com.valrotor.bbmap.service.DownloadMapsJobService
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.ui.BaseActivity
import com.valrotor.bbmap.ui.DividerItemDecoration
import com.valrotor.bbmap.ui.maps.IconGenerator
import com.fenrovo.android.ui.SpotIconGenerator
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.OfflineMapsHelper
import com.fenrovo.util.UiUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DownloadMapsActivity : BaseActivity() {

    /**
     * Supplies the paged offlineMaps list and receives mapCenter updates, which drive what the
     * list shows.
     */
    private val model: DownloadMapsViewModel by viewModels()

    private lateinit var _binding: ActivityMapPreviewBinding

    /**
     * Holds outlines drawn by addPolygon; each one is removed from the map before the next is
     * drawn, so only the newest stays visible.
     */
    private val mOfflineRegions = ArrayList<Polygon>()
    /**
     * Non-null only between onResume and onPause; null means no receiver is registered.
     */
    private var mConnectivityStatusReceiver: BroadcastReceiver? = null
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var mIconFactory: IconGenerator? = null
    private lateinit var spotIconGenerator: SpotIconGenerator
    private lateinit var mSpotHelper: SpotHelper

    // Maps API
    var mGoogleMap: GoogleMap? = null

    // Data
    private var defaultPackageCode: String? = null
    /**
     * Set when a row tap moves the camera, so the next camera-idle event is used up without
     * posting a new center; otherwise showing the tapped map would reload the list around it.
     */
    var skipCameraUpdateOnce = false
    /**
     * Looked up by the marker click listener to build a label; a clicked marker that is not a key
     * here gets no label.
     */
    val mMarkerMap: HashMap<Marker, SpotWithMeta> = HashMap()
    /**
     * The single label marker on screen; it is removed on every marker click before a new one may
     * be added.
     */
    var mSelectedSpotLabelMarker: Marker? = null

    // Recycler view
    private lateinit var mAdapter: OfflineMapsAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Raised on each camera idle that posts a new center, and cleared by the next item-range
     * insertion, which then scrolls the list to the first row.
     */
    var scrollToTop = false

    // Start of Android Activity lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityMapPreviewBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        // ActionBar
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        spotIconGenerator = SpotIconGenerator(this@DownloadMapsActivity)
        mSpotHelper = SpotHelper(this@DownloadMapsActivity)
        mIconFactory = IconGenerator(this@DownloadMapsActivity)

        // With no center extra the camera is left where it is in onMapReady; the zoom is only used
        // together with a center and defaults to 12.
        val center = intent.getParcelableExtra<LatLng>(EXTRA_CENTER)
        val zoom = intent.getFloatExtra(EXTRA_ZOOM, 12F)
        defaultPackageCode = intent.getStringExtra(EXTRA_PACKAGE_CODE)

        // recycler view
        mLayoutManager = LinearLayoutManager(this@DownloadMapsActivity)
        _binding.recyclerview.apply {
            layoutManager = mLayoutManager
            // disable change animation
            itemAnimator = null

            // add dividers between RecyclerView's row items
            addItemDecoration(
                DividerItemDecoration(
                    this@DownloadMapsActivity, R.drawable.divider
                )
            )
        }

        mAdapter = OfflineMapsAdapter()

        mAdapter.setOnMenuClickListener(object : OfflineMapsAdapter.OnOfflineMapClickListener {

            override fun onClickOfflineMap(view: View, offlineMap: OfflineMapEntity) {
                // Must be set before addPolygon, because its animateCamera ends in an idle event
                // that would otherwise post a new center.
                skipCameraUpdateOnce = true
                addPolygon(offlineMap)
            }

            override fun onMenuButtonClick(view: View, offlineMap: OfflineMapEntity) {
                OfflineMapsHelper.popupOfflineMapMenu(view, offlineMap)
            }

        })

        _binding.recyclerview.adapter = mAdapter

        // Bottom sheet behavior
        mBottomSheetBehavior = BottomSheetBehavior.from(_binding.bottomSheet).apply {
            // Specify peek height for the bottom sheet
            peekHeight = resources.getDimensionPixelSize(R.dimen.panel_peek_height)
            // Starts expanded so the list is visible before any map is chosen.
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives asynchronously, so mGoogleMap stays null until this callback runs, and
        // addPolygon does nothing before then.
        mapFragment.getMapAsync(object : OnMapReadyCallback {

            override fun onMapReady(googleMap: GoogleMap) {
                mGoogleMap = googleMap

                // Disable map rotation
                googleMap.uiSettings.isRotateGesturesEnabled = false

                center?.let {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            it, zoom
                        )
                    )
                }

                // update padding below the action bar and above the bottom sheet peek
                googleMap.setPadding(
                    0,
                    UiUtils.getActionBarHeight(this@DownloadMapsActivity),
                    0,
                    resources.getDimensionPixelSize(R.dimen.panel_peek_height)
                )

                /** SET LISTENERS */
                // ViewModel
                googleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {

                    override fun onCameraIdle() {
                        // Consumes exactly one idle event after a row tap; later camera moves post
                        // centers again.
                        if (skipCameraUpdateOnce) {
                            skipCameraUpdateOnce = false
                            return
                        }

                        scrollToTop = true

                        // The view model reacts to this new center by delivering a fresh list
                        // through offlineMaps.
                        model.mapCenter.postValue(
                            googleMap.projection.visibleRegion.latLngBounds.center
                        )
                    }

                })

                googleMap.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker): Boolean {

                        // unselect a marker if it was set
                        mSelectedSpotLabelMarker?.remove()

                        mMarkerMap[marker]?.let {
                            val spotLabelBitmap = mIconFactory!!.makeIcon(it.title, Color.BLACK, Color.WHITE)

                            val dotMarkerBitmapDescriptor =
                                spotIconGenerator.getIconMarkerOptions(it.type, it.save)
                            // Gives the dot's radius as a fraction of the label's height. For
                            // example, a 40 px dot and a 60 px label give 40/2/60 ≈ 0.33, so the
                            // anchor y is 1.33 and the label's bottom sits one dot radius above
                            // the spot. A null bitmap gives 0, which puts the label's bottom on
                            // the point.
                            val dotRadiusToHeight = (dotMarkerBitmapDescriptor.bitmap?.height?.toFloat() ?: 0F) / 2 / spotLabelBitmap.height

                            mSelectedSpotLabelMarker = mGoogleMap!!.addMarker(
                                MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(spotLabelBitmap))
                                    .position(LatLng(it.lat, it.lng))
                                    // position spot label at the top of the dot marker
                                    .anchor(0.5F, 1 + dotRadiusToHeight)
                                    .zIndex(100F)
                            )
                        }

                        // Returning true consumes the click, so the map's default marker
                        // behaviour, such as centering on it or opening an info window, does not
                        // run.
                        return true
                    }
                })

            }

        })

        // Queues one download pass at startup if connected; later passes come from the
        // connectivity receiver.
        if (ContextUtils.isNetworkConnected(this@DownloadMapsActivity)) {
            DownloadMapsJobService.enqueueWork(this@DownloadMapsActivity, Intent())
        }

        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)

                // scroll to top
                if (scrollToTop) {
                    scrollToTop = false
                    // Jumps to the first row so the list for a new map center is seen from its
                    // start.
                    mLayoutManager.scrollToPositionWithOffset(0, 0)
                }
            }

        })

        model.offlineMaps.observe(this@DownloadMapsActivity, object : Observer<PagedList<OfflineMapEntity>> {

            override fun onChanged(offlineMaps: PagedList<OfflineMapEntity>) {
                mAdapter.submitList(offlineMaps)
                // Expands the sheet on every list update, undoing the collapse done by addPolygon.
                mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }

        })
    }

    override fun onResume() {
        super.onResume()

        // Set up a receiver for connectivity change manager
        if (mConnectivityStatusReceiver == null) {

            mConnectivityStatusReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    if (ContextUtils.isNetworkConnected(this@DownloadMapsActivity)) {
                        DownloadMapsJobService.enqueueWork(this@DownloadMapsActivity, Intent())
                    }
                }

            }

            val intentFilter = IntentFilter().apply {
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }

            // Each connectivity broadcast that finds the network connected queues another download
            // pass.
            registerReceiver(mConnectivityStatusReceiver, intentFilter)
        }

        // Refresh all rows
        mAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()

        // Unregisters and clears the field so the next onResume registers a fresh receiver.
        if (mConnectivityStatusReceiver != null) {
            unregisterReceiver(mConnectivityStatusReceiver)
            mConnectivityStatusReceiver = null
        }
    }

    // End of Android Activity lifecycle

    private fun addPolygon(offlineMap: OfflineMapEntity) {
        // Before the map is ready, the call returns here, so the sheet is not collapsed either.
        mGoogleMap ?: return

        // clear old regions
        mOfflineRegions.forEach {
            it.remove()
        }

        // The four corners of the map's lat/lng box, in order around the rectangle.
        val options = PolygonOptions()
            .add(
                LatLng(offlineMap.lat_min, offlineMap.lng_min),
                LatLng(offlineMap.lat_min, offlineMap.lng_max),
                LatLng(offlineMap.lat_max, offlineMap.lng_max),
                LatLng(offlineMap.lat_max, offlineMap.lng_min)
            )
            .strokeColor(resources.getColor(R.color.marker_spot_bg))

        // Get back the polygon
        val polygon = mGoogleMap?.addPolygon(options)

        // Track the region
        polygon?.let {
            mOfflineRegions.add(it)

            // Builds bounds from the polygon's points, which are the offline map's box; the camera
            // fits them with a margin_l padding on top of the map padding.
            val southwest = LatLngBounds.builder()
            it.points.forEach { point ->
                southwest.include(point)
            }

            mGoogleMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    southwest.build(), resources.getDimensionPixelSize(R.dimen.margin_l)
                )
            )
        }

        // Collapse the storage info block
        mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    companion object {
        const val EXTRA_CENTER = "extra_center"
        const val EXTRA_ZOOM = "extra_zoom"
        const val EXTRA_PACKAGE_CODE = "extra_package_code"
    }

}
