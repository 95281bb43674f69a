// Stand-in for the map SDK's map surface: draws nothing, keeps camera and annotations, calls the map listeners.
package com.zentatec.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map SDK's map surface: draws no map, but keeps the camera (center, zoom within the
 * settings' limits), heading and annotations, converts between GPS, mercator (EPSG:3857 meters) and
 * screen pixels from the camera and its size, reports each camera change to the region listener on the
 * main thread, and turns taps into annotation-selected or single-tap calls (a drag pans the camera).
 */
public class SKMapSurfaceView extends View {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final SKMapFragment fragment;
    private final SKMapSettings mapSettings = new SKMapSettings(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Insertion order is drawing order: the last one is in front. */
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final int touchSlop;
    private double centerX;
    private double centerY;
    private float zoom;
    private double heading;
    private boolean regionChangePosted;
    private float downX;
    private float downY;
    private boolean dragging;

    SKMapSurfaceView(Context context, SKMapFragment fragment) {
        super(context);
        this.fragment = fragment;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public SKCoordinateRegion getCurrentMapRegion() {
        return new SKCoordinateRegion(mercatorToGps(centerX, centerY), zoom);
    }

    /** The box the view shows when the region is its camera: top left and bottom right corners. */
    public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
        double[] c = gpsToMercator(region.getCenter());
        double mpp = metersPerPixel(region.getZoomLevel());
        double halfWidth = viewWidth() / 2.0 * mpp;
        double halfHeight = viewHeight() / 2.0 * mpp;
        return new SKBoundingBox(mercatorToGps(c[0] - halfWidth, c[1] + halfHeight), mercatorToGps(c[0] + halfWidth, c[1] - halfHeight));
    }

    public double[] screenToMercator(SKScreenPoint point) {
        double mpp = metersPerPixel(zoom);
        return new double[] {centerX + (point.getX() - viewWidth() / 2.0) * mpp, centerY - (point.getY() - viewHeight() / 2.0) * mpp};
    }

    public double[] mercatorToScreen(double x, double y) {
        double mpp = metersPerPixel(zoom);
        return new double[] {viewWidth() / 2.0 + (x - centerX) / mpp, viewHeight() / 2.0 - (y - centerY) / mpp};
    }

    public SKCoordinate mercatorToGps(double x, double y) {
        double lon = Math.toDegrees(x / EARTH_RADIUS);
        lon = ((lon + 180) % 360 + 360) % 360 - 180;
        return new SKCoordinate(Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2), lon);
    }

    public double[] gpsToMercator(SKCoordinate coordinate) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, coordinate.getLatitude()));
        return new double[] {EARTH_RADIUS * Math.toRadians(coordinate.getLongitude()),
                EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }

    /** Centers the box and takes the largest zoom that shows it inside the view less the given margins. */
    public void fitBoundingBox(SKBoundingBox box, int left, int top, int right, int bottom) {
        double[] a = gpsToMercator(box.getTopLeft());
        double[] b = gpsToMercator(box.getBottomRight());
        double spanX = Math.max(Math.abs(a[0] - b[0]), 1e-6);
        double spanY = Math.max(Math.abs(a[1] - b[1]), 1e-6);
        double mpp = Math.max(spanX / Math.max(1, viewWidth() - left - right), spanY / Math.max(1, viewHeight() - top - bottom));
        float fitZoom = (float) (Math.log(2 * Math.PI * EARTH_RADIUS / (256 * density() * mpp)) / Math.log(2));
        moveCamera((a[0] + b[0]) / 2, (a[1] + b[1]) / 2, fitZoom);
    }

    public void setZoom(float zoom) {
        moveCamera(centerX, centerY, zoom);
    }

    /** Moves at once; the duration is not waited for. */
    public void setZoomSmooth(float zoom, int durationMs) {
        moveCamera(centerX, centerY, zoom);
    }

    public void animateToZoomLevel(float zoom) {
        moveCamera(centerX, centerY, zoom);
    }

    public void animateToLocation(SKCoordinate location, int durationMs) {
        double[] m = gpsToMercator(location);
        moveCamera(m[0], m[1], zoom);
    }

    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
        double[] m = gpsToMercator(region.getCenter());
        moveCamera(m[0], m[1], region.getZoomLevel());
    }

    public void reportNewHeading(double heading) {
        this.heading = heading;
    }

    /** An annotation with the id of one already on the map replaces it. */
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
        annotations.remove(annotation.getUniqueID());
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAnnotation(int id) {
        annotations.remove(id);
    }

    public void bringToFrontAnnotationWithID(int id) {
        SKAnnotation annotation = annotations.remove(id);
        if (annotation != null) {
            annotations.put(id, annotation);
        }
    }

    void onInternationalisationChanged() {
        final SKMapInternationalizationSettings settings = mapSettings.getMapInternationalizationSettings();
        handler.post(() -> {
            if (fragment.internationalisationListener != null) {
                fragment.internationalisationListener.onInternationalisationCalled(settings);
            }
        });
    }

    void clampZoom() {
        zoom = Math.max(mapSettings.minZoom, Math.min(mapSettings.maxZoom, zoom));
    }

    private void moveCamera(double x, double y, float newZoom) {
        centerX = x;
        centerY = y;
        zoom = newZoom;
        clampZoom();
        if (regionChangePosted) {
            return;
        }
        // One report for all the moves made before the main thread comes back to it.
        regionChangePosted = true;
        handler.post(() -> {
            regionChangePosted = false;
            SKMapRegionChangedListener listener = fragment.regionChangedListener;
            if (listener != null) {
                SKCoordinateRegion region = getCurrentMapRegion();
                listener.onMapRegionChangeStarted(region);
                listener.onMapRegionChanged(region);
                listener.onMapRegionChangeEnded(region);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    double mpp = metersPerPixel(zoom);
                    moveCamera(centerX - (event.getX() - downX) * mpp, centerY + (event.getY() - downY) * mpp, zoom);
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    onTap(new SKScreenPoint(event.getX(), event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(SKScreenPoint point) {
        SKAnnotation hit = null;
        List<SKAnnotation> frontFirst = new ArrayList<>(annotations.values());
        for (int i = frontFirst.size() - 1; i >= 0 && hit == null; i--) {
            if (contains(frontFirst.get(i), point)) {
                hit = frontFirst.get(i);
            }
        }
        if (hit != null && fragment.annotationListener != null) {
            fragment.annotationListener.onAnnotationSelected(hit);
        } else if (hit == null && fragment.tapListener != null) {
            fragment.tapListener.onSingleTap(point);
        }
    }

    /** Whether the point falls on the annotation's view, drawn centered on its location plus offset. */
    private boolean contains(SKAnnotation annotation, SKScreenPoint point) {
        if (annotation.getLocation() == null || zoom < annotation.getMinimumZoomLevel()) {
            return false;
        }
        double[] m = gpsToMercator(annotation.getLocation());
        double[] s = mercatorToScreen(m[0], m[1]);
        SKScreenPoint offset = annotation.getOffset();
        if (offset != null) {
            s[0] += offset.getX();
            s[1] += offset.getY();
        }
        int width = touchSlop * 2;
        int height = touchSlop * 2;
        View view = annotation.getAnnotationView() != null ? annotation.getAnnotationView().getView() : null;
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, view.getMeasuredWidth());
            height = Math.max(height, view.getMeasuredHeight());
        }
        return Math.abs(point.getX() - s[0]) <= width / 2.0 && Math.abs(point.getY() - s[1]) <= height / 2.0;
    }

    private double metersPerPixel(float zoomLevel) {
        return 2 * Math.PI * EARTH_RADIUS / (256 * density() * Math.pow(2, zoomLevel));
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** Before layout the view is taken as large as the screen. */
    private int viewWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return getWidth() > 0 ? getWidth() : metrics.widthPixels;
    }

    private int viewHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return getHeight() > 0 ? getHeight() : metrics.heightPixels;
    }
}
