// Stand-in for the map SDK's versioning manager: keeps the listener and reports that no newer map exists.
package com.zentatec.ngx.versioning;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

/**
 * Stand-in for the map SDK's versioning manager: keeps the listener and, after the call returns, tells
 * it on the main thread that no newer map version exists (the stand-in has only the one it ships).
 */
public class SKVersioningManager {
    private static final SKVersioningManager INSTANCE = new SKVersioningManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile SKMapVersioningListener listener;

    public static SKVersioningManager getInstance() {
        return INSTANCE;
    }

    public void setMapVersioningListener(final SKMapVersioningListener listener) {
        this.listener = listener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoNewVersionDetected();
                }
            });
        }
    }
}
