// Stand-in for Google Maps' projection: screen pixels <-> LatLng (Web Mercator) for the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' projection: converts between screen pixels and LatLng with Web Mercator
 * (256 dp per world width at zoom 0), the camera target at the center of the map less its padding.
 */
public final class Projection {
    private final double targetX;
    private final double targetY;
    private final double worldSize;
    private final float density;
    private final int width;
    private final int height;
    private final int[] padding;

    /**
     * Unlike the SDK's projection, this one ignores camera bearing and tilt (CameraPosition keeps
     * neither), so the screen and map axes always line up north-up.
     */
    Projection(CameraPosition camera, float density, int width, int height, int[] padding) {
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.density = density;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(targetX + (point.x - centerX()) / worldSize, targetY + (point.y - centerY()) / worldSize);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new Point((int) Math.round(centerX() + dx * worldSize),
                (int) Math.round(centerY() + (y(location.latitude) - targetY) * worldSize));
    }

    /** What the map shows inside its padding. */
    public VisibleRegion getVisibleRegion() {
        double left = targetX + (padding[0] - centerX()) / worldSize;
        double right = targetX + (width - padding[2] - centerX()) / worldSize;
        double top = targetY + (padding[1] - centerY()) / worldSize;
        double bottom = targetY + (height - padding[3] - centerY()) / worldSize;
        if (right - left >= 1) {
            left = 0;
            right = 0.999999999;
        }
        LatLng southwest = latLng(left, bottom);
        LatLng northeast = latLng(right, top);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * Not an SDK member: the camera whose zoom makes the bounds fill the room inside the padding
     * and margin, with zoom = log2(scale / (256 * density)); for example, scale 512 at density 1
     * gives zoom 1.
     */
    CameraPosition fit(LatLngBounds bounds, int margin) {
        double west = x(bounds.southwest.longitude);
        double spanX = x(bounds.northeast.longitude) - west;
        if (spanX < 0) spanX += 1;
        double north = y(bounds.northeast.latitude);
        double spanY = y(bounds.southwest.latitude) - north;
        double roomX = Math.max(1, width - padding[0] - padding[2] - 2 * margin);
        double roomY = Math.max(1, height - padding[1] - padding[3] - 2 * margin);
        double scale = Math.min(roomX / Math.max(spanX, 1e-12), roomY / Math.max(spanY, 1e-12));
        float zoom = (float) (Math.log(scale / (256 * density)) / Math.log(2));
        return new CameraPosition(latLng(west + spanX / 2, north + spanY / 2), zoom);
    }

    private double centerX() {
        return padding[0] + (width - padding[0] - padding[2]) / 2.0;
    }

    private double centerY() {
        return padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
