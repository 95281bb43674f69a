/*
 * Declares the map events a listener receives: ready and loaded, taps on the map, points of
 * interest and markers, and camera moves starting and ending with visible bounds and zoom.
 */
package com.valrotor.bbmap.ui.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PointOfInterest;

public interface MapViewCallbacks {
    void onMapReady();
    void onMapLoaded();
    void onPoiClick(PointOfInterest pointOfInterest);
    void onTapMap();
    void onCameraChangeStarted();

    boolean onMarkerClick(BBKZMarker marker);
    void onCameraChangeEnded(LatLngBounds bbox, float zoom);
}
