package com.fenrovo.model;

/**
 * Common error handling attributes for access by json decoder
 */
public class BzDataResult {
    /**
     * A reply succeeds when status equals this string; the match is case-sensitive.
     */
    public static final String STATUS_OK = "OK";
    public String status;
    public String error;
}
