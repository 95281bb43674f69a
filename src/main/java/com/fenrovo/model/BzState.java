/*
 * Region record with state id, concept and country ids, abbreviation.
 */
package com.fenrovo.model;

public class BzState extends BzRegion {
    public String state_id;
    public String concept_id;
    public String country_id;
    public String abbreviation;
}
