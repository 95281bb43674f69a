/*
 * String values naming geographic record types. They include country, state, city, area and
 * concept levels, plus spot, search and google for location predictions.
 */
package com.fenrovo.model;

public class GeoType {
    public static final String COUNTRY = "country"; //1554329 Taiwan
    public static final String STATE = "state";     //5120707 Berlin DE
    public static final String CITY = "city";         //5120707
    public static final String AREA = "area";         //5120707
    public static final String CONCEPT = "concept"; //11034782 Nordic
    public static final String SPOT = "spot";
    public static final String SEARCH = "search";
    public static final String GOOGLE = "google"; // google predictions
}
