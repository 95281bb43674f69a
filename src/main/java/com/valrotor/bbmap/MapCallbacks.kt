/*
 * Handles map events for the main activity, reading and writing its fields and pushing results
 * into its view model. The first map-ready call runs one-time setup: it moves to the user's
 * location if that is permitted and requested, then either asks for a locale before a full sync or
 * fetches remote config and syncs. Camera moves report padded bounds and zoom, taps on markers and
 * points of interest publish a selected spot, and plain map taps toggle the bottom sheet.
 */
package com.valrotor.bbmap

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.ui.maps.BBKZMarker
import com.valrotor.bbmap.ui.maps.GoogleMapView
import com.valrotor.bbmap.ui.maps.MapViewCallbacks
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.MapUtils
import com.fenrovo.util.SyncHelper
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PointOfInterest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MapCallbacks(private val activity: MainActivity): MapViewCallbacks {

    override fun onMapReady() {
        // The mInitialized flag limits the setup below to the first ready call; ApiInitListener
        // also reads it to choose a saves-only sync.
        if (!activity.mInitialized) {
            activity.mInitialized = true

            // Both fine and coarse location must be granted, and the auto-move flag is cleared
            // after use, so the move happens at most once.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (activity.mAutoMoveToCurrentPositionOnReady) {
                    activity.moveCameraToMyLocation(false)
                    activity.mAutoMoveToCurrentPositionOnReady = false
                }
            }

            // The dialog shows only when the custom_locale resource is true and hasSetLocalEnabled
            // returns false, and it cannot be cancelled, so a choice is required.
            if (activity.resources.getBoolean(R.bool.custom_locale) && !ContextUtils.hasSetLocalEnabled(activity)) {
                AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.determine_locale))
                    .setPositiveButton(R.string.locale_cht) { _, _ ->
                        activity.lifecycleScope.launch {
                            val repo = ServiceLocator.instance(activity).dbRepository
                            repo.redownloadOfflineMapSpots()
                        }
                        ContextUtils.setCustomLocaleEnabled(activity, true)
                        ContextUtils.setLocale(activity, "zh_TW")
                        SyncHelper.requestSyncAllData(activity)
                    }
                    .setNegativeButton(R.string.locale_chs) { _, _ ->
                        activity.lifecycleScope.launch {
                            val repo = ServiceLocator.instance(activity).dbRepository
                            repo.redownloadOfflineMapSpots()
                        }
                        ContextUtils.setCustomLocaleEnabled(activity, true)
                        ContextUtils.setLocale(activity, "zh_CN")
                        SyncHelper.requestSyncAllData(activity)
                    }
                    .setNeutralButton(R.string.locale_auto) { _, _ ->
                        ContextUtils.setCustomLocaleEnabled(activity, true)
                        SyncHelper.requestSyncAllData(activity)
                    }
                    .setCancelable(false)
                    .show()
            } else {
                // Remote config is fetched only on this branch, not after a locale choice.
                activity.fetchRemoteConfig()
                SyncHelper.requestSyncAllData(activity)
            }
        }
    }

    override fun onMapLoaded() {}

    override fun onCameraChangeStarted() {}

    override fun onCameraChangeEnded(bounds: LatLngBounds, zoom: Float) {
        val r = activity.resources
        // left, top, right, bottom
        val paddingLeft = 0
        val paddingTop = 0
        val paddingRight = 0
        // Only the bottom padding varies: zero for a GoogleMapView provider, otherwise the default
        // panel height in pixels.
        val paddingBottom: Int
        if (activity.mMapViewHolder.mapProvider is GoogleMapView) {
            paddingBottom = 0
        } else {
            paddingBottom = r.getDimensionPixelSize(R.dimen.panel_default_height)
        }
        // no bottom padding while the bottom sheet is hidden
        val b = if (activity.mBottomSheetBehavior.state==BottomSheetBehavior.STATE_HIDDEN) {
            MapUtils.boundsApplyPadding(activity, bounds, zoom, paddingLeft, paddingTop, paddingRight, 0)
        } else {
            MapUtils.boundsApplyPadding(activity, bounds, zoom, paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        activity.model.updateMapCamera(b, zoom)
    }

    override fun onMarkerClick(marker: BBKZMarker): Boolean {
        // Label markers map to their spot in mLabelMarkers; any other marker must carry a
        // SpotWithMeta tag or the cast throws.
        val label = activity.mLabelMarkers[marker]
        if (label != null) {
            activity.model.selectedSpot.postValue(label)
        } else {
            val spot = marker.tag as SpotWithMeta
            activity.model.selectedSpot.postValue(spot)
        }
        return true
    }

    override fun onPoiClick(pointOfInterest: PointOfInterest) {
        // The spot is built from the point of interest alone, with desc filled from the
        // pattern_from string and Google as its source.
        val spot = SpotWithMeta()
        spot.title = pointOfInterest.name
        spot.place_id = pointOfInterest.placeId
        spot.lat = pointOfInterest.latLng.latitude
        spot.lng = pointOfInterest.latLng.longitude
        spot.desc = java.lang.String.format(activity.getString(R.string.pattern_from), "Google")
        activity.model.selectedSpot.postValue(spot)
    }

    override fun onTapMap() {
        // Every state other than hidden, expanded included, hides the sheet; a hidden sheet is
        // collapsed.
        if (activity.mBottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            activity.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else {
            activity.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }
}
