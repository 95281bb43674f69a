// Stand-in for Google Maps' polygon: keeps its points; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> onMap;
    private final List<LatLng> points;
    private final int strokeColor;

    /** Not an SDK member: made by the GoogleMap stand-in, which keeps its polygons in onMap. */
    public Polygon(List<Polygon> onMap, PolygonOptions options) {
        this.onMap = onMap;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        onMap.remove(this);
    }
}
