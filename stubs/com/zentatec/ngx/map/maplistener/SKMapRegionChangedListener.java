// Stand-in for the map SDK's region listener: told when the visible region starts, goes on and ends changing.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKCoordinateRegion;

public interface SKMapRegionChangedListener {
    void onMapRegionChangeStarted(SKCoordinateRegion mapRegion);

    void onMapRegionChanged(SKCoordinateRegion mapRegion);

    void onMapRegionChangeEnded(SKCoordinateRegion mapRegion);
}
