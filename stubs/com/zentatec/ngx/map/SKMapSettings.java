// Stand-in for the map SDK's map settings: keeps what the app sets; the surface obeys the zoom limits.
package com.zentatec.ngx.map;

/**
 * Stand-in for the map SDK's map settings: keeps rotation, zoom limits, label settings and the
 * current-position flag that the surface view obeys.
 */
public class SKMapSettings {
    private final SKMapSurfaceView surfaceView;
    private boolean mapRotationEnabled = true;
    private boolean currentPositionShown;
    float minZoom = 0f;
    float maxZoom = 19f;
    private SKMapInternationalizationSettings mapInternationalizationSettings = new SKMapInternationalizationSettings();

    SKMapSettings(SKMapSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public boolean isMapRotationEnabled() {
        return mapRotationEnabled;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    /** Later zooms are kept within these limits; the current one is moved into them. */
    public void setZoomLimits(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        surfaceView.clampZoom();
    }

    public SKMapInternationalizationSettings getMapInternationalizationSettings() {
        return mapInternationalizationSettings;
    }

    public void setMapInternationalizationSettings(SKMapInternationalizationSettings settings) {
        this.mapInternationalizationSettings = settings;
        surfaceView.onInternationalisationChanged();
    }

    public void setCurrentPositionShown(boolean currentPositionShown) {
        this.currentPositionShown = currentPositionShown;
    }
}
