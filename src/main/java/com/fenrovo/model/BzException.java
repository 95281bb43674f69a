package com.fenrovo.model;

/**
 * exception attributes from a rest request for access by json decoder
 */
public class BzException {
    /**
     * Only the error field is read from the reply body.
     */
    public String error;
}
