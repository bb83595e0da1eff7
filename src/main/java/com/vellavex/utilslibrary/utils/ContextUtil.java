package com.vellavex.utilslibrary.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ContextUtil {

    public static Context context;

    public static void InitContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
