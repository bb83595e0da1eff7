/*
 * Keeps a static Context and DownloadMgrInitialParams; a(Context) should run before a(a, int),
 * whose check reads that Context.
 */
package com.liulishuo.filedownloader.b;

import android.content.Context;

import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import okhttp3.r;

public class b {
    private static Context a;

    public static void a(Context context) {
        a = context;
    }

    public static Context a() {
        return a;
    }

    private static DownloadMgrInitialParams b;

    public static DownloadMgrInitialParams b() {
        return b;
    }

    public static void a(a clientMaker, final int maxNetworkThreadCount) {
        // Throws IllegalStateException unless e.a accepts the stored Context, which is still null
        // if a(Context) was never called.
        if (!e.a(a()))
            throw new IllegalStateException(e.a("the DownloadMgrInitialParams is only can be touched in the process which the download service settles on", new Object[0]));
        // Replaces any earlier params; b() returns null until this runs.
        b = new DownloadMgrInitialParams(clientMaker, maxNetworkThreadCount);
    }

    public interface a {
        r a();
    }
}
