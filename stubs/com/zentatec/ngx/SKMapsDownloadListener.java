// Stand-in for the map SDK's download listener: the interface that SKMapsCore posts download events to.
package com.zentatec.ngx;

public interface SKMapsDownloadListener {
    void onDownloading();

    void onDownloadFailed();

    void onDownloadFinished();
}
