/*
 * Holds rules delivered as one HTML document string.
 */
package com.fenrovo.model;

public class BzRulesResult {
    /**
     * {"rules":"<html><body>rulesblablabladdddd</body></html>"}
     */
    public String rules;
}
