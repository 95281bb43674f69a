// Stand-in for Google Maps' marker: keeps position, anchor, icon, z-index and tag; remove() takes it off its map.
package com.google.android.gms.maps.model;

import android.graphics.RectF;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;
    private float zIndex;
    private Object tag;

    /** Not an SDK member: made by the GoogleMap stand-in, which keeps its markers in onMap. */
    public Marker(List<Marker> onMap, MarkerOptions options) {
        this.onMap = onMap;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onMap.remove(this);
    }

    /** Not an SDK member: the icon's rectangle when the position is drawn at (x, y); a square of fallbackSize without icon. */
    public RectF iconRect(float x, float y, float fallbackSize) {
        float width = icon != null && icon.bitmap != null ? icon.bitmap.getWidth() : fallbackSize;
        float height = icon != null && icon.bitmap != null ? icon.bitmap.getHeight() : fallbackSize;
        float left = x - anchorU * width;
        float top = y - anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }
}
