/*
 * Integer codes for spot kinds, with AD set apart at 100.
 */
package com.fenrovo.model;

public class SpotType {
    public static final int NORMAL = 0;
    public static final int AIRPORT = 1;
    public static final int TRANSIT = 2;
    public static final int RESTAURANT = 3;
    public static final int HOTEL = 4;
    public static final int AD = 100;
}
