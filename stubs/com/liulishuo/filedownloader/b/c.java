package com.liulishuo.filedownloader.b;

import android.util.Log;

/**
 * Stand-in for FileDownloader's internal log, under its single-letter names: d logs at debug.
 */
public class c {

    public static void d(Object owner, String format, Object... args) {
        Log.d(owner instanceof Class ? ((Class<?>) owner).getSimpleName() : String.valueOf(owner),
                String.format(format, args));
    }
}
