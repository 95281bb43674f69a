/*
 * Result of creating a spot. sugg is typed Object, so it takes whatever shape the decoder builds.
 */
package com.fenrovo.model;

public class BzSpotCreationResult {

    public static final String RESULT_OK = "OK";
    // {create:"2105056647",tag:"newspot",sugg:{country_id: "tw",lat: 24.23,lng:121.55}}
    public String create;
    public String tag; // newspot
    public Object sugg;
    public String country_id;
}
