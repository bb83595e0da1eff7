/*
 * Answers requests made while the download service is not connected: each method passes a message
 * describing the request to c.d and returns a fixed default.
 */
package com.liulishuo.filedownloader.b;

import com.liulishuo.filedownloader.message.MessageSnapshot;

/**
 * 当下载服务尚未连接时返回的数据
 */
public class a {

    public static boolean a(String url, String path) {
        c.d(a.class,
                "request start the task([%s],[%s]) in the download service, but the download service isn't connected yet.", url, path);
        // The start request is reported as not accepted.
        return false;
    }

    public static MessageSnapshot a(int id) {
        c.d(a.class,
                "request check the task[%d] whether downloaded in the download service, but the download service isn't connected yet.", id);
        // Null means no snapshot is available for the id.
        return null;
    }

    public static int b(int id) {
        c.d(a.class,
                "request get the status for the task[%d] in the download service, but the download service isn't connected yet.", id);
        // The same 0 is returned for every id.
        return 0;
    }
}
