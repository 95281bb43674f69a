/*
 * Response holding spot and thumbnail paths, as a nested object, plus a numeric time value read
 * from the same JSON.
 */
package com.fenrovo.model;

public class BzOfflineMapPathsResult {
    /**
     * {
     * paths: {
     * spotpath: "...",
     * thumbpath: "..."
     * },
     * time: 1516095530
     * }
     */

    public BzOfflineMapPaths paths;
    public long time;

    public static class BzOfflineMapPaths {
        public String spotpath;
        public String thumbpath;
    }

}
