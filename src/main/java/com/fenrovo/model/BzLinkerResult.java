package com.fenrovo.model;

/**
 * Reply of the map API's linker call: the spot tag linked to a Google place, and its page url.
 */
public class BzLinkerResult extends BzDataResult {
    public String tag;
    public String url;
}
