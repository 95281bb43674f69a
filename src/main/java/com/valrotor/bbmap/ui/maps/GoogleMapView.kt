/*
 * Implements MapViewWrapper on top of a Google Maps fragment. The map view is wrapped in a
 * touch-intercepting layout so that a tap near a marker is reported to the callbacks before the
 * map receives it. Once getMapAsync delivers the map, camera, load, click and POI events are
 * forwarded to MapViewCallbacks. mMarkerMap links each Google Marker to its BBKZMarker for click
 * lookup and removal. The fragment is also its own LocationSource, pushing stored GPS fixes with
 * the latest heading into the my-location layer; most other operations do nothing until the map is
 * ready.
 */
package com.valrotor.bbmap.ui.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat

import com.valrotor.bbmap.R
import com.fenrovo.android.ui.BzMarkerOptions
import com.fenrovo.util.AnalyticsHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Collections

import kotlin.math.pow
import kotlin.math.sqrt

class GoogleMapView : SupportMapFragment(), MapViewWrapper {
    private var mMapViewCallbacks: MapViewCallbacks? = null
    /**
     * Filled by addMarker and emptied by clearMarkers and removeMarker; both the map's marker
     * click listener and findMarker resolve taps through it, so a marker added any other way is
     * never reported.
     */
    private val mMarkerMap = HashMap<Marker, BBKZMarker>()
    private var mGoogleMap: GoogleMap? = null
    private var mLocationListener: LocationSource.OnLocationChangedListener? = null
    /**
     * The last fix is kept so that heading changes can be re-sent on it even when no new GPS
     * position arrives.
     */
    private var mLastKnownLocation: Location? = null
    private var mHeading: Double = 0.0
    /**
     * Time of the last heading-driven push, used to allow at most one such push per 500 ms.
     */
    private var lastUpdateHeadingTime: Long = 0

    // רדיוס נגיעה בפיקסלים לזיהוי מרקר (Tolerance)
    private var mTouchSlop = 8

    /**
     * Returns the wrapper instead of the map view, so the wrapper sees each touch before the map
     * does; viewGroup must be non-null because its context is used.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val mapView: View = super.onCreateView(layoutInflater, viewGroup, bundle)!!
        val context = viewGroup!!.context

        // עוטפים את המפה ב-TouchableWrapper
        val touchableWrapper = TouchableWrapper(context).apply {
            addView(mapView)
            setOnTapListener(object : OnTapTouchableWrapperListener {
                // Returning true makes the wrapper intercept the ACTION_UP, so the map never sees
                // this tap as a click.
                override fun onTap(x: Float, y: Float): Boolean {
                    // ניסיון למצוא מרקר לפי הנקודה שנלחצה
                    val marker = findMarker(x, y)
                    if (marker != null) {
                        mMapViewCallbacks?.onMarkerClick(marker)
                        return true // בלענו את הלחיצה, לא נשלח למפה
                    }
                    return false // לא לחצנו על מרקר, תעבור הלאה למפה
                }
            })
        }

        return touchableWrapper
    }

    /**
     * The touch slop is replaced with the marker width in pixels, and findMarker uses this as its
     * hit radius; the wrapper keeps its own system drag slop.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // חישוב רדיוס בפיקסלים לזיהוי נגיעה (בערך גודל מרקר)
        mTouchSlop = resources.getDimensionPixelSize(R.dimen.marker_width)

        getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                googleMap.uiSettings.isRotateGesturesEnabled = false
                googleMap.uiSettings.isTiltGesturesEnabled = false
                mGoogleMap = googleMap

                googleMap.setOnCameraMoveStartedListener {
                    mMapViewCallbacks?.onCameraChangeStarted()
                }

                googleMap.setOnCameraIdleListener {
                    // Runs when the camera settles after any move and reports the visible bounds
                    // with the final zoom.
                    mMapViewCallbacks?.onCameraChangeEnded(googleMap.projection.visibleRegion.latLngBounds, googleMap.cameraPosition.zoom)
                }

                googleMap.setOnMapLoadedCallback {
                    mMapViewCallbacks?.onMapLoaded()
                }

                // Returning true consumes the click, so the map's default marker behaviour does
                // not run, even for markers missing from mMarkerMap.
                googleMap.setOnMarkerClickListener { marker ->
                    val bzMarker = mMarkerMap[marker]
                    if (mMapViewCallbacks != null && bzMarker != null) {
                        mMapViewCallbacks?.onMarkerClick(bzMarker)
                    }
                    true
                }

                googleMap.setOnMapClickListener {
                    mMapViewCallbacks?.onTapMap()
                }

                googleMap.setOnPoiClickListener {
                    // Unlike the other listeners, this one requires callbacks to be set, because
                    // of !!; the analytics event is sent after the callback.
                    mMapViewCallbacks!!.onPoiClick(it)
                    AnalyticsHelper.sendUIEvent("click", "click_map_poi")
                }

                mMapViewCallbacks?.onMapReady()

                // Installed after onMapReady is reported. Until the map calls activate,
                // reportNewGPSPosition and reportNewHeading only store their values.
                mGoogleMap?.setLocationSource(object : LocationSource {
                    override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                        mLocationListener = onLocationChangedListener
                    }

                    override fun deactivate() {
                        mLocationListener = null
                    }
                })
            }
        })
    }

    // --- חיפוש מרקר לפי נקודה על המסך ---
    private fun findMarker(x: Float, y: Float): BBKZMarker? {
        // Works in two steps. It first picks the nearest marker by squared distance in degrees of
        // latitude and longitude, then confirms the hit in screen pixels. Example: with a 48 px
        // radius, a marker drawn 30 px right and 40 px below the tap is 50 px away and is not hit.
        // It returns null before the map is ready, when no markers exist, or when the nearest
        // marker is outside the radius.
        val googleMap = mGoogleMap ?: return null

        // המרת הנקודה מפיקסלים למיקום גיאוגרפי
        val point = Point(x.toInt(), y.toInt())
        val latLng = googleMap.projection.fromScreenLocation(point)

        // מיון המרקרים - הקרוב ביותר ראשון
        val markersList = ArrayList(mMarkerMap.keys)
        // The comparator returns -1, 1 or 0, so markers at equal distance keep their relative
        // order.
        Collections.sort(markersList, Comparator<Marker> { lhs, rhs ->
            val x1 = (latLng.latitude - lhs.position.latitude).pow(2.0) + (latLng.longitude - lhs.position.longitude).pow(2.0)
            val x2 = (latLng.latitude - rhs.position.latitude).pow(2.0) + (latLng.longitude - rhs.position.longitude).pow(2.0)

            when {
                x1 < x2 -> -1
                x1 > x2 -> 1
                else -> 0
            }
        })

        if (markersList.size > 0) {
            val closestMarker = markersList[0]
            val markerScreenPosition = googleMap.projection.toScreenLocation(closestMarker.position)

            // חישוב מרחק בפיקסלים
            val pointsSquared = (point.x - markerScreenPosition.x).toDouble().pow(2.0) + (point.y - markerScreenPosition.y).toDouble().pow(2.0)
            // The distance is truncated to whole pixels before the comparison, so 48.9 px counts
            // as 48.
            val distancePoint = sqrt(pointsSquared).toInt()

            // אם המרחק קטן מהרדיוס שלנו - אנחנו נחשבים כחצינו נגיעה!
            if (distancePoint <= mTouchSlop) {
                return mMarkerMap[closestMarker]
            }
        }
        return null
    }

    override fun updateCamera(bounds: LatLngBounds) {
        if (mGoogleMap == null) return
        // The bounds fit inside a padding of twice margin_l_2 on every side.
        mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, resources.getDimensionPixelSize(R.dimen.margin_l_2) * 2))
    }

    override fun updateCamera(center: LatLng, zoom: Float) {
        if (mGoogleMap == null) return
        val cameraPosition = CameraPosition.Builder().target(center).zoom(zoom).build()
        mGoogleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    /**
     * With animate set it delegates to the animated two-argument overload; otherwise the camera
     * jumps at once.
     */
    override fun updateCamera(center: LatLng, zoom: Float, animate: Boolean) {
        if (mGoogleMap == null) return
        if (animate) {
            updateCamera(center, zoom)
        } else {
            val cameraPosition = CameraPosition.Builder()
                    .target(center)
                    .zoom(zoom)
                    .build()
            mGoogleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    /**
     * The heading is always stored. It is pushed only when a listener and a fix both exist and
     * more than 500 ms have passed since the last push. Example: pushes attempted at 1000, 1300
     * and 1600 ms send at 1000 and 1600 only. It sets the bearing on the stored Location object
     * itself.
     */
    override fun reportNewHeading(heading: Double) {
        mHeading = heading
        val latLng = mLastKnownLocation
        val locationListener = mLocationListener
        if (locationListener != null && latLng != null && System.currentTimeMillis() - lastUpdateHeadingTime > 500) {
            latLng.bearing = mHeading.toFloat()

            locationListener.onLocationChanged(latLng)
            lastUpdateHeadingTime = System.currentTimeMillis()
        }
    }

    /**
     * The fix is stored even without a listener, and its bearing is overwritten with the compass
     * heading rather than kept from GPS. This does not reset the heading throttle.
     */
    override fun reportNewGPSPosition(location: Location) {
        mLastKnownLocation = location
        val locationListener = mLocationListener
        if (locationListener != null) {

            location.bearing = mHeading.toFloat()

            locationListener.onLocationChanged(location)
        }
    }

    override fun zoomIn() {
        if (mGoogleMap == null) return
        mGoogleMap?.animateCamera(CameraUpdateFactory.zoomIn())
    }

    override fun zoomOut() {
        if (mGoogleMap == null) return
        mGoogleMap?.animateCamera(CameraUpdateFactory.zoomOut())
    }

    override fun getViewport(): LatLngBounds? = mGoogleMap?.projection?.visibleRegion?.latLngBounds

    /**
     * Falls back to 14 before the map is ready.
     */
    override fun getZoom(): Float = mGoogleMap?.cameraPosition?.zoom ?: 14.0f

    override fun clearMarkers() {
        val googleMap = mGoogleMap ?: return
        // This removes every object drawn on the map, not only markers. The lookup map is then
        // emptied so that it still matches.
        googleMap.clear()
        mMarkerMap.clear()
    }

    /**
     * Returns null when the map is not ready or the map returns no marker. The anchor is always
     * set, icon and position only when given, and the z-index only when positive. The wrapper is
     * also stored as the Google marker's tag.
     */
    override fun addMarker(options: BzMarkerOptions): BBKZMarker? {
        val googleMap = mGoogleMap ?: return null
        val mgMarkerOptions = MarkerOptions()
        mgMarkerOptions.anchor(options.anchorH, options.anchorV)
        options.bitmap?.let { mgMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
        options.position?.let { mgMarkerOptions.position(it) }

        val googleMarker = googleMap.addMarker(mgMarkerOptions)
        if (options.zIndex > 0 && googleMarker != null) {
            googleMarker.zIndex = options.zIndex
        }
        return googleMarker?.let {
            val bzMarker = BBKZMarker(options)
            mMarkerMap[it] = bzMarker
            it.tag = bzMarker
            bzMarker
        }
    }

    /**
     * Finds the marker by a linear search with equals and removes only the first match. The entry
     * is removed from mMarkerMap after the loop ends, so the map is not changed while it is being
     * iterated.
     */
    override fun removeMarker(marker: BBKZMarker) {
        var googleMarker: Marker? = null
        for ((key, value) in mMarkerMap) {
            if (value == marker) {
                key.remove()
                googleMarker = key
                break
            }
        }
        if (googleMarker != null) {
            mMarkerMap.remove(googleMarker)
        }
    }

    /**
     * Silently does nothing unless fine or coarse location permission is granted; the built-in
     * my-location button is always hidden.
     */
    override fun setMyLocationEnabled(enabled: Boolean) {
        if (mGoogleMap == null) return
        val context: Context = this.context ?: return
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mGoogleMap?.isMyLocationEnabled = enabled
        mGoogleMap?.uiSettings?.isMyLocationButtonEnabled = false
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (mGoogleMap == null) return
        mGoogleMap?.setPadding(left, top, right, bottom)
    }

    override fun setMapViewCallbacks(callback: MapViewCallbacks?) {
        this.mMapViewCallbacks = callback
    }

    // --- מחלקת עזר לעוטף ---
    // מזהה הקשה שאינה גרירה ומעביר אותה למאזין לפני שהמפה מקבלת אותה
    private class TouchableWrapper(context: Context) : FrameLayout(context) {
        private var mOnTapListener: OnTapTouchableWrapperListener? = null
        private var mScrolling: Boolean = false
        /**
         * The system's scaled touch slop, used only to tell a drag from a tap; it is separate from
         * the fragment's marker hit radius.
         */
        private var mTouchSlop = 8
        private var mStartX: Float = 0.toFloat()
        private var mStartY: Float = 0.toFloat()

        init {
            val configuration = ViewConfiguration.get(context)
            mTouchSlop = configuration.scaledTouchSlop
        }

        fun setOnTapListener(listener: OnTapTouchableWrapperListener?) {
            mOnTapListener = listener
        }

        /**
         * ACTION_DOWN records the start point, and an ACTION_MOVE that reaches the slop on either
         * axis marks a drag. An ACTION_UP that is not a drag is offered to the listener; returning
         * true intercepts it, and Android then sends ACTION_CANCEL to the map. Both ACTION_UP and
         * ACTION_CANCEL reset the drag flag for the next gesture.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (Math.abs(mStartX - ev.x) >= mTouchSlop || Math.abs(mStartY - ev.y) >= mTouchSlop) {
                        mScrolling = true
                    }
                    return super.onInterceptTouchEvent(ev)
                }
                MotionEvent.ACTION_DOWN -> {
                    mStartX = ev.x
                    mStartY = ev.y
                    return super.onInterceptTouchEvent(ev)
                }
                MotionEvent.ACTION_CANCEL -> mScrolling = false
                MotionEvent.ACTION_UP -> {
                    if (!mScrolling) {
                        mScrolling = false
                        // בדיקה אם המאזין בלע את הלחיצה (לחצנו על מרקר)
                        if (mOnTapListener?.onTap(ev.x, ev.y) == true) {
                            return true
                        }
                    } else {
                        mScrolling = false
                    }
                }
            }
            return super.onInterceptTouchEvent(ev)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            return super.onTouchEvent(event)
        }
    }

    /**
     * A true return means the tap was consumed and must not reach the map.
     */
    private interface OnTapTouchableWrapperListener {
        fun onTap(x: Float, y: Float): Boolean
    }
}
