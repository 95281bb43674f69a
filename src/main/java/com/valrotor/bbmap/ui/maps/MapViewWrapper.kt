/*
 * Map-view abstraction covering camera moves, zoom, padding, the my-location layer, GPS position
 * and heading updates, and marker management.
 */
package com.valrotor.bbmap.ui.maps

import android.location.Location
import com.fenrovo.android.ui.BzMarkerOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

interface MapViewWrapper {

    fun setMapViewCallbacks(callbacks: MapViewCallbacks?)
    fun getViewport(): LatLngBounds?
    fun getZoom(): Float
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun zoomIn()
    fun zoomOut()
    fun updateCamera(vp: LatLngBounds)
    fun updateCamera(latLng: LatLng, zoom: Float)
    /**
     * This overload lets the caller choose whether the camera move is animated.
     */
    fun updateCamera(latLng: LatLng, zoom: Float, animation: Boolean)
    fun setMyLocationEnabled(enabled: Boolean)
    fun reportNewGPSPosition(loc: Location)
    fun reportNewHeading(heading: Double)
    fun clearMarkers()
    /**
     * The marker is nullable, so callers must handle the case where none was created.
     */
    fun addMarker(opts: BzMarkerOptions): BBKZMarker?
    fun removeMarker(marker: BBKZMarker)
}
