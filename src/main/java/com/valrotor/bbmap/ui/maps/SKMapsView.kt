/*
 * Wraps a third-party map fragment behind MapViewWrapper, turning the app's camera, marker and
 * position calls into calls on the map surface and turning the surface's events back into
 * MapViewCallbacks. onActivityCreated registers the listeners; the surface-created listener stores
 * the holder and surface view, sets zoom limits and label languages, then notifies the callbacks.
 * Until that listener runs, mMapSurfaceView is null and most wrapper methods return early, return
 * null or a default, or do nothing. Markers are kept in a map from annotation to BBKZMarker, which
 * both tap hit-testing and annotation selection use to report marker clicks. Callbacks must be set
 * before the surface is created to receive onMapReady and onMapLoaded.
 */
package com.valrotor.bbmap.ui.maps

import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.view.ViewConfiguration
import android.widget.ImageView
import com.fenrovo.android.ui.BzMarkerOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.zentatec.ngx.SKCoordinate
import com.zentatec.ngx.SKMaps
import com.zentatec.ngx.map.SKAnimationSettings
import com.zentatec.ngx.map.SKAnnotation
import com.zentatec.ngx.map.SKAnnotationView
import com.zentatec.ngx.map.SKCoordinateRegion
import com.zentatec.ngx.map.SKMapFragment
import com.zentatec.ngx.map.SKMapInternationalizationSettings
import com.zentatec.ngx.map.SKMapInternationalizationSettings.SKMapInternationalizationOption
import com.zentatec.ngx.map.SKMapSurfaceView
import com.zentatec.ngx.map.SKMapViewHolder
import com.zentatec.ngx.map.SKScreenPoint
import com.zentatec.ngx.map.maplistener.SKAnnotationListener
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener
import com.zentatec.ngx.map.maplistener.SKMapTapListener
import com.zentatec.ngx.positioner.SKPosition
import com.zentatec.ngx.positioner.SKPositionerManager
import com.zentatec.ngx.util.SKLanguage
import java.util.Collections

class SKMapsView : SKMapFragment(), MapViewWrapper {

    /**
     * Set only by the surface-created listener; null until then.
     */
    private var mMapView: SKMapViewHolder? = null
    private var mMapSurfaceView: SKMapSurfaceView? = null

    private var mMapViewCallbacks: MapViewCallbacks? = null

    /**
     * Largest pixel distance between a tap and a marker's screen position that still counts as a
     * marker hit; the default 8 is replaced by the device's scaled touch slop in
     * onActivityCreated.
     */
    private var mTouchSlop = 8

    /**
     * Holds only annotations added through addMarker; removeMarker and clearMarkers delete entries
     * here and on the surface together.
     */
    private val mMarkerMap = HashMap<SKAnnotation, BBKZMarker>()

    companion object {
        private const val SK_ANNOTATION_ID = 1
        // Passed as the duration to both setZoomSmooth and animateToLocation, so zoom and pan run
        // for the same time.
        private const val ANIMATION_DURATION = 400

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val configuration = ViewConfiguration.get(activity)
        mTouchSlop = configuration.scaledTouchSlop

        val skMaps = SKMaps.getInstance()
        // If the SDK is not initialised, no listener is registered, so the surface is never stored
        // and the wrapper stays inert.
        if (!skMaps.isSKMapsInitialized) {
            return
        }

        initialise()

        setInternationalisationListener { i -> }

        // The lower zoom limit of 3 matches the minimumZoomLevel given to every annotation in
        // addMarker.
        setMapSurfaceCreatedListener {
            mMapView = it
            mMapSurfaceView = mMapView!!.mapSurfaceView
            this.mMapSurfaceView?.mapSettings?.isMapRotationEnabled = false
            this.mMapSurfaceView?.mapSettings?.setZoomLimits(3f, 19f)

            val internationalizationSettings = SKMapInternationalizationSettings()
            internationalizationSettings.let {
                it.primaryLanguage = SKLanguage.LANGUAGE_LOCAL
                it.fallbackLanguage = SKLanguage.LANGUAGE_LOCAL
                it.firstLabelOption = SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL
                it.secondLabelOption = SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL
                it.setShowBothLabels(true)
            }
            mMapSurfaceView?.mapSettings?.mapInternationalizationSettings = internationalizationSettings

            // Both notifications fire together, and only if callbacks were set before the surface
            // was created.
            this.mMapViewCallbacks?.let { callbacks ->
                callbacks.onMapReady()
                callbacks.onMapLoaded()
            }

            // About a second after creation, the current region is reported as if a region change
            // had just ended, giving the callbacks an initial bounds and zoom without any user
            // movement.
            mMapView!!.postDelayed({
                val mapRegion = this.mMapSurfaceView?.currentMapRegion
                if (mapRegion != null) {
                    handleMapRegionChangeEnded(mapRegion)
                }
            }, 1000)

        }

        setMapRegionChangedListener(object : SKMapRegionChangedListener {
            override fun onMapRegionChangeStarted(mapRegion: SKCoordinateRegion) {
                mMapViewCallbacks?.onCameraChangeStarted()
            }

            override fun onMapRegionChanged(mapRegion: SKCoordinateRegion) { /* NO-OP */ }

            override fun onMapRegionChangeEnded(skCoordinateRegion: SKCoordinateRegion) {
                handleMapRegionChangeEnded(skCoordinateRegion)
            }
        })

        setMapTapListener(object : SKMapTapListener {

            override fun onDoubleTap(skScreenPoint: SKScreenPoint) {

            }

            override fun onLongPress(skScreenPoint: SKScreenPoint) {
            }

            // Taps within touch slop of the nearest marker report onMarkerClick; any other tap
            // reports onTapMap.
            override fun onSingleTap(skScreenPoint: SKScreenPoint) {
                val marker = findMarker(skScreenPoint)
                if (marker == null) {
                    mMapViewCallbacks?.onTapMap()
                } else {
                    mMapViewCallbacks?.onMarkerClick(marker)
                }
            }
        })

        setMapAnnotationListener(object : SKAnnotationListener {
            // Annotations with no entry in mMarkerMap, or a missing callbacks object, produce no
            // click.
            override fun onAnnotationSelected(skAnnotation: SKAnnotation?) {
                val markerOptions = mMapViewCallbacks


                if (markerOptions != null) {
                    val marker = mMarkerMap[skAnnotation]
                    if (marker != null) {
                        markerOptions.onMarkerClick(marker)
                    }
                }

            }
        })
    }

    /**
     * Converts the tap to GPS coordinates via Mercator, sorts all annotations by squared degree
     * distance to it, and projects only the nearest back to screen pixels. For example, a tap at
     * (100, 200) and a nearest marker at (105, 203) gives sqrt(25 + 9) ≈ 5.83, truncated to 5,
     * which is within a slop of 8, so that marker is returned.
     */
    private fun findMarker(screenPoint: SKScreenPoint): BBKZMarker? {
        if (mMapSurfaceView == null) {
            return null
        }

        // Pixel coordinates are truncated to Int before the distance check.
        val tapPoint = Point(screenPoint.x.toInt(), screenPoint.y.toInt())

        val mercatorCoordinates = mMapSurfaceView?.screenToMercator(screenPoint)
        val coordinates = mMapSurfaceView!!.mercatorToGps(mercatorCoordinates!![0], mercatorCoordinates[1])

        val lat = coordinates.latitude
        val lng = coordinates.longitude

        val keySet = this.mMarkerMap.keys
        val keyList = ArrayList(keySet)

        // Sort the markers by distance to the tapped location
        Collections.sort(keyList, object : Comparator<SKAnnotation> {
            override fun compare(x: SKAnnotation, y: SKAnnotation): Int {
                val lat1 = x.location.latitude
                val lng1 = x.location.longitude

                // Squared distances are enough for ordering, so no square root is taken; latitude
                // and longitude degrees are weighted equally.
                val sqrDist1 = Math.pow(lat - lat1, 2.0) + Math.pow(lng - lng1, 2.0)

                val lat2 = y.location.latitude
                val lng2 = y.location.longitude

                val sqrDist2 = Math.pow(lat - lat2, 2.0) + Math.pow(lng - lng2, 2.0)

                return when {
                    sqrDist1 < sqrDist2 -> -1
                    sqrDist1 > sqrDist2 -> 1
                    else -> 0
                }
            }
        })

        // An empty marker map skips projection and returns null.
        if (keyList.size > 0) {
            val objectOfInterest = keyList[0]
            val mercator = mMapSurfaceView?.gpsToMercator(objectOfInterest.location)
            val screenCoordinates = mMapSurfaceView?.mercatorToScreen(mercator!![0], mercator[1])
            val screenPoint2 = Point(screenCoordinates!![0].toInt(), screenCoordinates[1].toInt())
            val distBetweenTaps = Math.sqrt(Math.pow(tapPoint.x.toDouble() - screenPoint2.x, 2.0) + Math.pow(tapPoint.y.toDouble() - screenPoint2.y, 2.0)).toInt()
            if (distBetweenTaps <= mTouchSlop) {
                // User touched on an object of interest
                return this.mMarkerMap[objectOfInterest]
            }
        }

        return null
    }

    /**
     * Drops the event unless both the surface and callbacks exist; otherwise converts the region's
     * bounding box to LatLngBounds and passes it on with the region's zoom.
     */
    fun handleMapRegionChangeEnded(skCoordinateRegion: SKCoordinateRegion) {
        val mapSurfaceView = this@SKMapsView.mMapSurfaceView
        val callbacks = this@SKMapsView.mMapViewCallbacks
        if (mapSurfaceView != null && callbacks != null) {
            val latLngBounds = SKMapsHelper.boundingBoxToLatLngBounds(mapSurfaceView.getBoundingBoxForRegion(skCoordinateRegion))
            callbacks.onCameraChangeEnded(latLngBounds, skCoordinateRegion.zoomLevel)
        }
    }

    override fun updateCamera(locationBounds: LatLngBounds) {
        val surfaceView = mMapSurfaceView ?: return
        val boundingBox = SKMapsHelper.latLngBoundsToBoundingBox(locationBounds)
        // All four padding arguments are 0, so the box fits the full view.
        surfaceView.fitBoundingBox(boundingBox, 0,0,0,0)
    }

    override fun updateCamera(center: LatLng, zoom: Float) {
        // Zoom and pan are started as two separate animations of equal length.
        this.mMapSurfaceView?.setZoomSmooth(zoom, ANIMATION_DURATION)
        this.mMapSurfaceView?.animateToLocation(SKCoordinate(center.latitude, center.longitude), ANIMATION_DURATION)
    }

    override fun updateCamera(center: LatLng, zoom: Float, animate: Boolean) {
        val surfaceView = mMapSurfaceView ?: return
        if (animate) {
            updateCamera(center, zoom)
        } else {
            surfaceView.setZoom(zoom)
            surfaceView.changeMapVisibleRegion(
                    SKCoordinateRegion(
                            SKCoordinate(center.latitude, center.longitude), zoom),
                    false)
        }
    }

    override fun reportNewHeading(heading: Double) {
        this.mMapSurfaceView?.reportNewHeading(heading)
    }

    override fun reportNewGPSPosition(location: Location) {
        // Reports through the positioner manager singleton and never reads mMapSurfaceView, so it
        // runs even before the surface exists.
        val manager = SKPositionerManager.getInstance()
        manager.reportNewGPSPosition(SKPosition(location))
    }

    override fun zoomIn() {
        val surfaceView = mMapSurfaceView ?: return
        // Steps one whole level from the current zoom, e.g. 14.0 becomes 15.0.
        surfaceView.animateToZoomLevel(surfaceView.zoomLevel + 1)
    }

    override fun zoomOut() {
        val surfaceView = mMapSurfaceView ?: return
        surfaceView.animateToZoomLevel(surfaceView.zoomLevel - 1)
    }

    override fun getViewport(): LatLngBounds? {
        val surface = mMapSurfaceView ?: return null
        return SKMapsHelper.boundingBoxToLatLngBounds(surface.getBoundingBoxForRegion(surface.currentMapRegion))
    }


    override fun getZoom(): Float {

        // Without a surface, 14 is returned as the zoom.
        return this.mMapSurfaceView?.zoomLevel ?: 14f
    }

    override fun clearMarkers() {
        // Deletes each tracked annotation from the surface by uniqueID, then empties the map; with
        // no markers tracked the surface is not touched.
        val annotations = this.mMarkerMap.keys
        for (skAnnotation in annotations) {
            this.mMapSurfaceView!!.deleteAnnotation(skAnnotation.uniqueID)
        }
        this.mMarkerMap.clear()
    }

    override fun addMarker(options: BzMarkerOptions): BBKZMarker? {
        // Returns null when the fragment has no activity or the surface is not ready;
        // options.position must be non-null.
        val activity = activity ?: return null
        val surfaceView = mMapSurfaceView ?: return null

        // Each annotation gets a fresh ID from SKMapsHelper, which removal later uses through
        // uniqueID.
        val markerID = SKMapsHelper.allocateAnnotationId()
        val annotation = SKAnnotation(markerID)

        annotation.location = SKCoordinate(options.position!!.latitude, options.position!!.longitude)
        annotation.offset = SKScreenPoint(options.offsetX, options.offsetY)

        val customView = SKAnnotationView()
        val customImageView = ImageView(activity)
        customImageView.setImageBitmap(options.bitmap)
        customView.setView(customImageView)

        annotation.annotationView = customView
        annotation.minimumZoomLevel = 3


        surfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE)
        // Markers with zIndex of 1000 or more are raised above others 150 later, posted on the
        // surface rather than done right after addAnnotation.
        if (options.zIndex >= 1000) {
            surfaceView.postDelayed({ this.mMapSurfaceView!!.bringToFrontAnnotationWithID(annotation.uniqueID) }, 150)
        }

        // The returned BBKZMarker is the key callers must pass to removeMarker.
        val marker = BBKZMarker(options)

        mMarkerMap[annotation] = marker
        return marker

    }

    /**
     * Linear search by equality over the map; only the first matching annotation is deleted, and
     * an untracked marker changes nothing.
     */
    override fun removeMarker(marker: BBKZMarker) {
        var annotationToRemove: SKAnnotation? = null
        for ((skAnnotation, value) in mMarkerMap) {
            if (value == marker) {
                this.mMapSurfaceView!!.deleteAnnotation(skAnnotation.uniqueID)
                annotationToRemove = skAnnotation
                break
            }
        }
        if (annotationToRemove != null) {
            this.mMarkerMap.remove(annotationToRemove)
        }
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        val surfaceView = mMapSurfaceView ?: return
        // Shows or hides the current-position indicator; a no-op before the surface exists.
        val mapSettings = surfaceView.mapSettings
        mapSettings.setCurrentPositionShown(enabled)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Padding is applied to the surface view itself; a no-op before the surface exists.
        val surfaceView = mMapSurfaceView ?: return
        surfaceView.setPadding(left, top, right, bottom)
    }

    override fun setMapViewCallbacks(callback: MapViewCallbacks?) {
        // Replacing the callbacks later affects region, tap and selection events but does not
        // repeat onMapReady or onMapLoaded.
        this.mMapViewCallbacks = callback
    }
}
