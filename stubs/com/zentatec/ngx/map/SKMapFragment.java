// Stand-in for the map SDK's map fragment (a platform Fragment): shows the map view and keeps the listeners.
package com.zentatec.ngx.map;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;

/**
 * Stand-in for the map SDK's map fragment (a platform Fragment): shows an SKMapViewHolder, keeps the
 * listeners the app sets, and after initialise() tells the surface-created listener on the main
 * thread.
 */
public class SKMapFragment extends Fragment {
    public interface SKMapSurfaceCreatedListener {
        void onSurfaceCreated(SKMapViewHolder mapHolder);
    }

    public interface SKInternationalisationListener {
        void onInternationalisationCalled(SKMapInternationalizationSettings settings);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SKMapViewHolder mapHolder;
    private boolean initialised;
    private SKMapSurfaceCreatedListener surfaceCreatedListener;
    SKInternationalisationListener internationalisationListener;
    SKMapRegionChangedListener regionChangedListener;
    SKMapTapListener tapListener;
    SKAnnotationListener annotationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapHolder = new SKMapViewHolder(inflater.getContext(), this);
        if (initialised) {
            postSurfaceCreated();
        }
        return mapHolder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapHolder = null;
    }

    /** Starts the map of this fragment: once its view exists, the surface-created listener is called. */
    public void initialise() {
        initialised = true;
        if (mapHolder != null) {
            postSurfaceCreated();
        }
    }

    private void postSurfaceCreated() {
        handler.post(() -> {
            if (mapHolder != null && surfaceCreatedListener != null) {
                surfaceCreatedListener.onSurfaceCreated(mapHolder);
            }
        });
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        surfaceCreatedListener = listener;
    }

    public void setInternationalisationListener(SKInternationalisationListener listener) {
        internationalisationListener = listener;
    }

    public void setMapRegionChangedListener(SKMapRegionChangedListener listener) {
        regionChangedListener = listener;
    }

    public void setMapTapListener(SKMapTapListener listener) {
        tapListener = listener;
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        annotationListener = listener;
    }
}
