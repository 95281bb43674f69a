/*
 * Keeps a softly referenced download listener and delivers download events to it on the main
 * thread. It wraps two native calls with small Java-side steps, and declares the entry points of
 * the native library loaded when the class initializes. Listener delivery and native calls share
 * no Java state beyond the listener reference.
 */
package com.zentatec.ngx;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Objects;

class SKMapsCore {
    /**
     * Held softly, so the listener can be reclaimed under memory pressure; readers must go through
     * getDownloadListener and expect null.
     */
    SoftReference<SKMapsDownloadListener> downloadListenerRef;
    /**
     * Bound to the main looper, so every posted listener call runs on the main thread whatever
     * thread raised the event.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Returns null both when no listener was set and when the soft reference has been cleared.
     */
    final SKMapsDownloadListener getDownloadListener() {
        return downloadListenerRef != null ?  downloadListenerRef.get() : null;
    }

    /**
     * Which listener method runs depends on the two flags together. When ok is false,
     * onDownloadFinished is called and progress is ignored.
     */
    private void downloadcallback(final boolean ok, final boolean progress) {
        // The early check avoids posting work when no listener exists. The listener is read again
        // inside run because it may be cleared before the post executes.
        if (getDownloadListener() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SKMapsDownloadListener listener = getDownloadListener();
                    if (listener == null) {
                        return;
                    }
                    if (ok) {
                        if (progress) {
                            listener.onDownloading();
                        } else {
                            listener.onDownloadFailed();
                        }
                    } else {
                        listener.onDownloadFinished();
                    }
                }
            });
        }
    }

    /**
     * Passes the proxy settings to the native library.
     */
    final boolean applyProxy(int type, String host, String address, int port, boolean enabled, String user, String pass) {
        // Forwards all arguments unchanged and returns the native result as is.
        return setproxy(type, host, address, port, enabled, user, pass);
    }

    final void setDeveloperKeyChecked(String developerKey) {
        // Rejects a null key with NullPointerException carrying "Invalid parameter" before the
        // native method is reached.
        Objects.requireNonNull(developerKey, "Invalid parameter");
        setdeveloperkey(developerKey);
    }

    /**
     * These methods are bound to the library loaded in the static initializer. Because that load
     * runs at class initialization, it always happens before any instance can call them.
     */
    private native boolean setproxy(int type, String host, String address, int port, boolean enabled, String user, String pass);
    native void init(String wrap16, String filepath, String wrap08, String wrap19, String resourcepath, String wrap18, String wrap10, String wrap17, String wrap07, float _displaydpi, int wrap04, int wrap05, boolean ok, int _advisorVolume, boolean ok2, int _networkProxy, String _networkProxyAddress, int _networkProxyPort, String _networkProxyUsername, int _networkProxyPassword, int _minDbgLevel, int flags, String filepath2, boolean restart, String key, int screenmode, String resourcepath8, String resourcepath4, String wrap02, String filepath3, String filepath4);
    native void initadvisor(String wrap18, String wrap10, String wrap17, int _advisorvolume, String resourcepath2);
    private native void setdeveloperkey(String developerKey);
    native void initmaponly(String wrap16, String filepath, String wrap08, String wrap19, String resourcepath, String wrap18, String wrap10, String wrap17, String wrap07, float _displaydpi, int wrap04, int wrap05, boolean ok, int _advisorVolume, boolean ok2, int _networkProxy, String _networkProxyAddress, int _networkProxyPort, String _networkProxyUsername, int _networkProxyPassword, int _minDbgLevel, int flags, String filepath2, boolean restart, String key, int screenmode);
    native int setdownloadcallbacks(String download, String progress);
    native boolean enableproxy(int minDbgLevel, boolean ok);
    private native int revisionnumber();
    native void initfcd(String wrap16, String wrap08, String wrap19, String wrap07, String resourcepath, String resourcepath8, String resourcepath4, String wrap02, String resourcepath5, int _minDbgLevel, String filepath, String filepath2, String filepath3);
    native boolean finalizelibrary();
    native int unzipfile(String filepath, String resourcepath);
    native void setonline(boolean useonline);
    native boolean getonline();
    native void setneedonlineconnectiondelay(int value);
    native boolean enablefcd(boolean enable);
    native String getdeveloperkey();
    private native void registercoredump(String filepath);
    native boolean updatemapversion(int _mapVersion);
    native boolean setcachelimit(long limit);
    native void setrequestparameters(String[] params, String[] values);

    static {
        // Loads the platform library file for "ngnative" from the app's library path; if it cannot
        // be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("ngnative");
    }
}
