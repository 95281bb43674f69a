// Stand-in for the map SDK's tap listener.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKScreenPoint;

public interface SKMapTapListener {
    void onDoubleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);

    void onSingleTap(SKScreenPoint point);
}
