// Stand-in for the map SDK's map-version listener.
package com.zentatec.ngx.versioning.listeners;

public interface SKMapVersioningListener {
    void onMapVersionSet(int newVersion);

    void onNewVersionDetected(int newVersion);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();
}
