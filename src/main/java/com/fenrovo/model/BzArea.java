/*
 * Region record adding its own area id and parent city id.
 */
package com.fenrovo.model;

public class BzArea extends BzRegion {
    public String area_id;
    public String city_id;
}
