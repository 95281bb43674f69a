/*
 * Region record holding a concept id and its country id.
 */
package com.fenrovo.model;

public class BzConcept extends BzRegion {
    public String concept_id;
    public String country_id;
}
