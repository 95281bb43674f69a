// Stand-in for the map SDK's annotation (a marker): keeps its id, location, offset, view and minimum zoom.
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKAnnotation {
    private final int uniqueID;
    private SKCoordinate location;
    private SKScreenPoint offset = new SKScreenPoint(0, 0);
    private SKAnnotationView annotationView;
    private int minimumZoomLevel;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKScreenPoint getOffset() {
        return offset;
    }

    public void setOffset(SKScreenPoint offset) {
        this.offset = offset;
    }

    public SKAnnotationView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public int getMinimumZoomLevel() {
        return minimumZoomLevel;
    }

    public void setMinimumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }
}
