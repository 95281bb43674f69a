// Stand-in for the map SDK's map view holder: the view SKMapFragment shows, holding the map surface.
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {
    private final SKMapSurfaceView mapSurfaceView;

    SKMapViewHolder(Context context, SKMapFragment fragment) {
        super(context);
        mapSurfaceView = new SKMapSurfaceView(context, fragment);
        addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }
}
