package com.fenrovo.model;

/**
 * A point of MapBounds: {"lat":32.569638,"lng":126.978702}.
 */
public class GeoPoint {
    public double lat;
    public double lng;
}
