/*
 * Sends messages to Log.d under the tag YJJ, only while isDebug is true.
 */
package com.vellavex.utilslibrary.utils;

import android.util.Log;

public class LogUtil {

    public static boolean isDebug = false;

    public static void YJJOut(String msg) {
        if (isDebug) {
            Log.d("YJJ", "" + msg);
        }
    }
}
