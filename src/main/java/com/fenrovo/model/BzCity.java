/*
 * Region record holding city id and its concept, state, country ids.
 */
package com.fenrovo.model;

public class BzCity extends BzRegion {
    public String city_id;
    public String concept_id;
    public String state_id;
    public String country_id;
}
