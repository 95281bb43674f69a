// Stand-in for the map SDK's package download info: the URL of a map package.
package com.zentatec.ngx.packages;

public class SKPackageURLInfo {
    private final String mapURL;

    SKPackageURLInfo(String mapURL) {
        this.mapURL = mapURL;
    }

    public String getMapURL() {
        return mapURL;
    }
}
