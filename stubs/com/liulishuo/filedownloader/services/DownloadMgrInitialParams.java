package com.liulishuo.filedownloader.services;

import com.liulishuo.filedownloader.b.b;

/**
 * Stand-in for FileDownloader's download service settings: the HTTP client maker and the
 * number of network threads.
 */
public class DownloadMgrInitialParams {

    private final b.a clientMaker;
    private final int maxNetworkThreadCount;

    public DownloadMgrInitialParams(b.a clientMaker, int maxNetworkThreadCount) {
        this.clientMaker = clientMaker;
        this.maxNetworkThreadCount = maxNetworkThreadCount;
    }
}
