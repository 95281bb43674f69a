/*
 * String values naming the kinds of spot a filter can select.
 */
package com.fenrovo.model;

public class SpotFilter {
    public static final String SPOT = "spot";
    public static final String RESTAURANT = "restaurant";
    public static final String HOTEL = "hotel";
    public static final String TRANSIT = "transit";
}
