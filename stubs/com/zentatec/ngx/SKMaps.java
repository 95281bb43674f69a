// Stand-in for the map SDK's entry point: keeps the library state and reports initialization asynchronously.
package com.zentatec.ngx;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the map SDK's entry point: keeps whether the library was started and the update flag,
 * and reports each initialization to its listener on the main thread after the call returns. It never
 * touches SKMapsCore, so the native library is not loaded.
 */
public class SKMaps {
    private static final SKMaps INSTANCE = new SKMaps();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private volatile boolean updateToLatestSDKVersion;

    public static SKMaps getInstance() {
        return INSTANCE;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    /**
     * Posted, never called inside this method: SKMapInitializer waits for the callback after this
     * returns. The first call reports onLibraryInitialized(true), later ones onLibraryAlreadyInitialized().
     */
    public void initializeSKMaps(Application application, final SKMapsInitializationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean already;
                synchronized (SKMaps.this) {
                    already = initialized;
                    initialized = true;
                }
                if (already) {
                    listener.onLibraryAlreadyInitialized();
                } else {
                    listener.onLibraryInitialized(true);
                }
            }
        });
    }

    public void setUpdateToLatestSDKVersion(boolean update) {
        updateToLatestSDKVersion = update;
    }
}
