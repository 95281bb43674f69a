/*
 * Static helpers for a counter of annotation ids and for converting between SKBoundingBox corners
 * and LatLngBounds.
 */
package com.valrotor.bbmap.ui.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKBoundingBox;

public class SKMapsHelper {
    private static int SK_ANNOTATION_ID = 1;
    /**
     * Pre-increments a shared static counter, so the first call returns 2, then 3, and so on for
     * the life of the process.
     */
    public static int allocateAnnotationId() {
        return ++SK_ANNOTATION_ID;
    }

    public static LatLngBounds boundingBoxToLatLngBounds(SKBoundingBox boundingBox) {
        // The builder spans every point it includes, so the two corners may be added in either
        // order. For example, top-left (10, 20) and bottom-right (5, 30) give southwest (5, 20)
        // and northeast (10, 30).
        final LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(boundingBox.getTopLeft().getLatitude(), boundingBox.getTopLeft().getLongitude()));
        b.include(new LatLng(boundingBox.getBottomRight().getLatitude(), boundingBox.getBottomRight().getLongitude()));
        return b.build();
    }

    /**
     * The first coordinate pairs the north latitude with the west longitude, and the second pairs
     * the south latitude with the east longitude.
     */
    public static SKBoundingBox latLngBoundsToBoundingBox(LatLngBounds bounds) {
        return new SKBoundingBox(
                new SKCoordinate(bounds.northeast.latitude, bounds.southwest.longitude),
                new SKCoordinate(bounds.southwest.latitude, bounds.northeast.longitude));
    }
}
