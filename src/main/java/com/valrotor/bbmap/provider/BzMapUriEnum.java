/*
 * Lists every URI the provider serves, each with a distinct match code, a URI path, a MIME type
 * and a table name; in every entry the path equals the table name.
 */
package com.valrotor.bbmap.provider;

public enum BzMapUriEnum {

    COUNTRIES(101, "countries", "spot", false, "countries"),
    CONCEPTS(102, "concepts", "spot", false, "concepts"),
    STATES(103, "states", "spot", false, "states"),
    CITIES(104, "cities", "spot", false, "cities"),
    AREAS(105, "areas", "spot", false, "areas"),
    OFFLINE_MAPS(106, "offline_maps", "spot", false, "offline_maps"),
    COUNTRIES_WITH_SAVES(107, "countries_with_saves", "spot", false, "countries_with_saves"),
    SPOTS(108, "spots", "spot", false, "spots"),
    NOTES(109, "notes", "spot", false, "notes"),
    MY_SPOTS(110, "my_spots", "spot", false, "my_spots"),
    SEARCH_SUGG(111, "search_sugg", "spot", false, "search_sugg");

    public int code;
    public String path;
    public String contentType;
    public String table;

    /**
     * isItem chooses the single-item MIME type over the directory type; every entry passes false,
     * so each contentType comes from makeContentType("spot").
     */
    BzMapUriEnum(int code, String path, String contentType, boolean isItem, String table) {
        this.code = code;
        this.path = path;
        this.contentType = isItem ? BzMapContract.makeContentItemType(contentType) : BzMapContract.makeContentType(contentType);
        this.table = table;
    }
}
