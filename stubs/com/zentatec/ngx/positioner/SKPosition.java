// Stand-in for the map SDK's GPS position: wraps the platform Location it was made from.
package com.zentatec.ngx.positioner;

import android.location.Location;

public class SKPosition {
    private final Location location;

    public SKPosition(Location location) {
        this.location = new Location(location);
    }
}
