/*
 * Keeps one map implementation at a time behind the MapViewWrapper interface and swaps between an
 * SK map fragment and a Google map fragment inside one container view. attachSKMap and
 * attachGoogleMap check a switching flag, record the wanted map type, notify the listener and call
 * setMapProvider. setMapProvider saves the outgoing camera, removes the old fragments, adds the
 * new one and installs callbacks through initMap. The flag stays false until the new map reports
 * onMapReady, so switch requests made in between are ignored. Camera, padding and callbacks set on
 * the holder are stored in fields, then reapplied or forwarded once the new map is ready.
 */
package com.valrotor.bbmap.ui.maps

import android.app.Activity
import android.app.Fragment
import android.graphics.Rect
import android.location.Location
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valrotor.bbmap.R
import com.fenrovo.android.ui.BzMarkerOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PointOfInterest
import com.zentatec.ngx.SKMaps
import com.zentatec.ngx.SKMapsInitializationListener
import com.zentatec.ngx.versioning.SKVersioningManager
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener

/**
 * The container id is the view that every map fragment is added to, so at most one provider
 * fragment should live there at a time.
 */
class BBKZMapViewHolder(private val mContainerResId: Int) : MapViewWrapper {


    var mapProvider: MapViewWrapper? = null
        private set
    /**
     * This is the camera applied in onMapReady to each newly attached map. It is overwritten by
     * setDefaultViewport, by the updateCamera overloads taking a center, and by the outgoing map's
     * viewport during a switch.
     */
    private var mDefaultCenter = LatLng(30.004502, 121.564520)
    private var mDefaultZoom = 3f
    private var mMapViewCallbacks: MapViewCallbacks? = null

    /**
     * Stays false until the first onMapReady. It decides whether a Google map gets its padding
     * before or after the camera move.
     */
    private var firstMapLoaded: Boolean = false

    /**
     * 保存padding，地图就绪后重新设置
     */
    private val padding = Rect()
    /**
     * Set while the asynchronous SDK initialization runs, so a second initialization is not
     * started.
     */
    private var mIsSKMapsInitializing: Boolean = false
    /**
     * Holds the viewport of the map that was replaced by the last switch to the SK map.
     */
    private var mLastBounds: LatLngBounds?=null
    /**
     * This is the most recently requested map type. The SK map is only swapped in if this is still
     * SKMap, and stored padding is applied only for GoogleMaps.
     */
    private var mCurrentMapType: MapViewType? = null

    val isReadyForSwitchingMap: Boolean
        get() = _isReadyForSwitchingMap

    /**
     * Gate for both attach methods. It is cleared when a switch starts and set again in onMapReady
     * or after a failed SK initialization.
     */
    private var _isReadyForSwitchingMap: Boolean = true

    fun setDefaultViewport(center: LatLng, zoom: Float) {
        mDefaultCenter = center
        mDefaultZoom = zoom
    }

    fun attachSKMap(activity: AppCompatActivity,
                    listener: MapViewTypeWillChangeListener) {
        if (!_isReadyForSwitchingMap) {
            return
        }
        // Only acts when no map or a Google map is attached, so requesting the SK map while it is
        // already shown does nothing.
        if (mapProvider == null || mapProvider is GoogleMapView) {
            _isReadyForSwitchingMap = false
            mCurrentMapType = MapViewType.SKMap
            if (mIsSKMapsInitializing) {
                return
            }
            val skMaps = SKMaps.getInstance()
            // A ready SDK switches at once; otherwise the switch happens in the initialization
            // callback.
            if (skMaps.isSKMapsInitialized) {
                listener.mapViewTypeWillChange()
                setMapProvider(activity, SKMapsView())
            } else {
                mIsSKMapsInitializing = true
                SKMaps.getInstance().initializeSKMaps(
                        activity.application,
                        object : SKMapsInitializationListener {
                            override fun onLibraryInitialized(successful: Boolean) {
                                mIsSKMapsInitializing = false
                                if (successful) {
                                    val versioningManager = SKVersioningManager.getInstance()
                                    versioningManager.setMapVersioningListener(object :
                                            SKMapVersioningListener {
                                        override fun onNewVersionDetected(newVersion: Int) {

                                        }

                                        override fun onMapVersionSet(newVersion: Int) {

                                        }

                                        override fun onNoNewVersionDetected() {

                                        }

                                        override fun onVersionFileDownloadTimeout() {

                                        }
                                    })
                                    // The success path reuses onLibraryAlreadyInitialized, so both
                                    // ways of reaching a ready SDK perform the same swap.
                                    onLibraryAlreadyInitialized()
                                } else {
                                    // no SK map comes: the current map stays and later switches are taken again
                                    _isReadyForSwitchingMap = true
                                    Toast.makeText(activity, activity.getString(R.string.fail_to_init_skmap), Toast
                                                    .LENGTH_LONG)
                                            .show()
                                }
                            }

                            override fun onLibraryAlreadyInitialized() {
                                mIsSKMapsInitializing = false
                                if (mCurrentMapType == MapViewType.SKMap) {
                                    listener.mapViewTypeWillChange()
                                    setMapProvider(activity, SKMapsView())
                                }
                            }
                        })
            }
        }
    }

    interface MapViewTypeWillChangeListener {
        fun mapViewTypeWillChange()
    }


    fun attachGoogleMap(activity: AppCompatActivity,
                        listener: MapViewTypeWillChangeListener) {

        if (!_isReadyForSwitchingMap) {
            return
        }
        if (mapProvider == null || mapProvider is SKMapsView) {
            _isReadyForSwitchingMap = false
            mCurrentMapType = MapViewType.GoogleMaps
            listener.mapViewTypeWillChange()
            setMapProvider(activity, GoogleMapView())
        }
    }

    /**
     * SK map fragments go through the platform fragmentManager. The outgoing center and zoom
     * become the defaults, so a map showing center (48.1, 11.5) at zoom 12 makes the SK map open
     * there in onMapReady. The old map's padding is zeroed before it is removed.
     */
    private fun setMapProvider(activity: Activity, mapProvider: SKMapsView) {
        if (this.mapProvider != null) {
            val viewport = this.mapProvider!!.getViewport()
            if (viewport != null) {
                mLastBounds = viewport
                /**
                 * 切换地图前先把padding清零
                 */
                this.mapProvider!!.setPadding(0, 0, 0, 0)
                mDefaultCenter = viewport.center
                mDefaultZoom = this.mapProvider!!.getZoom()
            }
        }
        // The first detach removes the current provider. The second removes any fragment already
        // registered under the new tag, so only one fragment with that tag is added.
        detachCurrentMapView(activity)
        // The tag is the class simple name, so each map type always uses the same fixed tag.
        val newFragTag = mapProvider.javaClass.simpleName
        this.mapProvider = activity.fragmentManager.findFragmentByTag(newFragTag) as MapViewWrapper?
        detachCurrentMapView(activity)
        this.mapProvider = mapProvider

        // commitAllowingStateLoss lets a switch go through even after the activity state was
        // saved. The cost is that the transaction may be lost on restore.
        activity.fragmentManager.beginTransaction().add(mContainerResId, this.mapProvider as Fragment, newFragTag)
                .commitAllowingStateLoss()
        initMap(this.mapProvider!!)
    }

    /**
     * This is the Google counterpart, using supportFragmentManager and androidx fragments. Unlike
     * the SK path, it neither zeroes the old padding nor records mLastBounds.
     */
    private fun setMapProvider(activity: AppCompatActivity, mapProvider: GoogleMapView) {
        if (this.mapProvider != null) {
            if (this.mapProvider!!.getViewport() != null) {
                mDefaultCenter = this.mapProvider!!.getViewport()!!.center
                mDefaultZoom = this.mapProvider!!.getZoom()
            }
        }
        detachCurrentMapView(activity)
        val newFragTag = mapProvider.javaClass.simpleName
        this.mapProvider = activity.supportFragmentManager.findFragmentByTag(newFragTag) as MapViewWrapper?
        detachCurrentMapView(activity)
        this.mapProvider = mapProvider
        activity.supportFragmentManager.beginTransaction().add(mContainerResId, this.mapProvider as
                androidx.fragment.app.Fragment, newFragTag).commitAllowingStateLoss()

        initMap(this.mapProvider!!)
    }

    /**
     * The fragment manager is chosen by the fragment kind. A provider that is neither fragment
     * type is not removed.
     */
    private fun detachCurrentMapView(activity: Activity) {
        if (mapProvider == null) {
            return
        }
        if (mapProvider is androidx.fragment.app.Fragment &&
                activity is AppCompatActivity) {
            activity.supportFragmentManager
                    .beginTransaction()
                    .remove(mapProvider as androidx.fragment.app.Fragment)
                    .commitAllowingStateLoss()
        } else if (mapProvider is Fragment) {
            activity.fragmentManager.beginTransaction()
                    .remove(mapProvider as Fragment)
                    .commitAllowingStateLoss()
        }
    }

    private fun initMap(mapViewWrapper: MapViewWrapper) {
        // The callbacks are installed on the mapProvider field, not on the parameter. Every event
        // is forwarded to whatever mMapViewCallbacks holds at the time it fires.
        mapProvider!!.setMapViewCallbacks(object : MapViewCallbacks {
            override fun onMapReady() {
                // On the very first Google map, padding is applied before the camera moves. On
                // later Google maps it is applied after the move. SK maps never receive the stored
                // padding here.
                if (!firstMapLoaded && mCurrentMapType == MapViewType.GoogleMaps) {
                    mapProvider!!.setPadding(padding.left, padding.top, padding.right, padding.bottom)
                }
                /**
                 * 全球视角
                 */
                mapProvider!!.updateCamera(mDefaultCenter, mDefaultZoom, false)

                if (firstMapLoaded && mCurrentMapType == MapViewType.GoogleMaps) {
                    mapProvider!!.setPadding(padding.left, padding.top, padding.right, padding.bottom)
                }
                mMapViewCallbacks?.onMapReady()
                firstMapLoaded = true
                // Ends the switch, so attach requests are accepted again.
                _isReadyForSwitchingMap = true
            }

            override fun onMapLoaded() {
                mMapViewCallbacks?.onMapLoaded()
            }

            override fun onCameraChangeStarted() {
                mMapViewCallbacks?.onCameraChangeStarted()
            }

            override fun onCameraChangeEnded(bounds: LatLngBounds, zoom: Float) {
                mMapViewCallbacks?.onCameraChangeEnded(bounds, zoom)
            }

            override fun onMarkerClick(marker: BBKZMarker): Boolean {

                // Returns false when no callbacks are registered, leaving the click unconsumed.
                return mMapViewCallbacks?.onMarkerClick(marker) ?: false
            }

            override fun onPoiClick(pointOfInterest: PointOfInterest) {
                mMapViewCallbacks?.onPoiClick(pointOfInterest)
            }

            override fun onTapMap() {
                mMapViewCallbacks?.onTapMap()
            }
        })
    }

    override fun updateCamera(bounds: LatLngBounds) {
        if (mapProvider == null) return
        mapProvider!!.updateCamera(bounds)
    }

    override fun updateCamera(center: LatLng, zoom: Float) {
        // The center and zoom are stored even with no map attached, so a later map starts at this
        // viewport.
        mDefaultCenter = center
        mDefaultZoom = zoom
        if (mapProvider == null) return
        mapProvider!!.updateCamera(center, zoom)
    }

    override fun updateCamera(center: LatLng, zoom: Float, animated: Boolean) {
        mDefaultCenter = center
        mDefaultZoom = zoom
        if (mapProvider == null) return
        mapProvider!!.updateCamera(center, zoom, animated)
    }

    override fun reportNewHeading(heading: Double) {
        if (mapProvider == null) return
        mapProvider!!.reportNewHeading(heading)
    }

    override fun reportNewGPSPosition(location: Location) {
        if (mapProvider == null) return
        mapProvider!!.reportNewGPSPosition(location)
    }

    override fun zoomIn() {
        mapProvider!!.zoomIn()
    }

    override fun zoomOut() {
        mapProvider!!.zoomOut()
    }

    override fun getViewport(): LatLngBounds? {
        // Null when no map is attached.
        return if (mapProvider == null) null else mapProvider!!.getViewport()
    }

    override fun getZoom(): Float {
        // Returns -1 when no map is attached, which callers can tell apart from a real zoom level.
        return if (mapProvider == null) -1.0f else mapProvider!!.getZoom()
    }

    override fun clearMarkers() {
        mapProvider!!.clearMarkers()
    }

    override fun addMarker(options: BzMarkerOptions): BBKZMarker? {
        return mapProvider!!.addMarker(options)
    }

    override fun removeMarker(marker: BBKZMarker) {
        mapProvider!!.removeMarker(marker)
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        if (mapProvider == null) return
        mapProvider!!.setMyLocationEnabled(enabled)
    }

    /**
     * The padding is kept in the Rect so onMapReady can reapply it to a newly attached Google map.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this.padding.left = left
        this.padding.top = top
        this.padding.right = right
        this.padding.bottom = bottom

        if (mapProvider == null) return
        mapProvider!!.setPadding(left, top, right, bottom)
    }

    override fun setMapViewCallbacks(callbacks: MapViewCallbacks?) {
        // The callbacks live on the holder, not on a provider, so they survive every switch.
        this.mMapViewCallbacks = callbacks
    }

    /**
     * Records which map kind was last requested, read by the SK initialization callback and by
     * onMapReady.
     */
    internal enum class MapViewType {
        GoogleMaps, SKMap
    }
}
