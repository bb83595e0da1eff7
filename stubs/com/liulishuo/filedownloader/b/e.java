package com.liulishuo.filedownloader.b;

import android.content.Context;

/**
 * Stand-in for FileDownloader's internal utilities, under their single-letter names: a(context)
 * tells whether the download service runs here (the stand-in downloads in-process, so always),
 * a(format, args) formats a message.
 */
public class e {

    public static boolean a(Context context) {
        return context != null;
    }

    public static String a(String format, Object[] args) {
        return String.format(format, args);
    }
}
