/*
 * Makes sure the SKMaps library is initialized and reports whether it succeeded. If the library
 * already says it is initialized, init returns true at once. Otherwise init starts initialization
 * with a listener and waits on mLock until one of the two callbacks sets mIsInitDone and notifies.
 * The success callback also registers a versioning listener whose handlers do nothing.
 */
package com.fenrovo.util;

import android.app.Application;

import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.versioning.SKVersioningManager;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

public class SKMapInitializer {

    private Object mLock = new Object();
    private boolean mIsSKMapsInitialized = false;
    private boolean mIsInitDone = false;

    // Blocks the calling thread until the SKMaps library reports its initialization result.
    public boolean init(Application application) {
        mIsSKMapsInitialized = SKMaps.getInstance().isSKMapsInitialized();
        if (!mIsSKMapsInitialized) {
            synchronized (mLock) {
                // Clearing the flag before starting means a repeat call waits for this round's
                // callback instead of seeing a previous true.
                mIsInitDone = false;
            }
            SKMaps.getInstance().initializeSKMaps(application, new SKMapsInitializationListener() {
                @Override
                public void onLibraryInitialized(boolean successful) {
                    mIsSKMapsInitialized = successful;
                    SKVersioningManager.getInstance().setMapVersioningListener(new SKMapVersioningListener() {
                        @Override
                        public void onMapVersionSet(int i) {
                        }

                        @Override
                        public void onNewVersionDetected(int i) {
                        }

                        @Override
                        public void onNoNewVersionDetected() {
                        }

                        @Override
                        public void onVersionFileDownloadTimeout() {
                        }
                    });
                    // Setting the flag under the lock before notify lets a caller that has not yet
                    // reached wait see it and skip waiting, so the notify is never lost.
                    synchronized (mLock) {
                        mIsInitDone = true;
                        mLock.notify();
                    }
                }

                @Override
                public void onLibraryAlreadyInitialized() {
                    mIsSKMapsInitialized = true;
                    synchronized (mLock) {
                        mIsInitDone = true;
                        mLock.notify();
                    }
                }
            });
            try {
                synchronized (mLock) {
                    while (!mIsInitDone) {
                        mLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait early, and init reports failure even if the library
                // later finishes.
                return false;
            }
        }
        return mIsSKMapsInitialized;
    }
}
