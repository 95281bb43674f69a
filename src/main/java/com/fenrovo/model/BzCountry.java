/*
 * Region record holding a country id and its country code.
 */
package com.fenrovo.model;

public class BzCountry extends BzRegion {
    public String country_id;
    public String country_code;
}
