package com.liulishuo.filedownloader;

import android.content.Context;

/**
 * Stand-in for FileDownloader's set-up: keeps the application context (through b.b).
 */
public class FileDownloader {

    public static void init(Context context) {
        com.liulishuo.filedownloader.b.b.a(context.getApplicationContext());
    }
}
