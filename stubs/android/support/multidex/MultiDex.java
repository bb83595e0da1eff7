package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex, whose AAR Maven cannot put on the compile class
 * path: on a JVM host every class is already loadable, so installing has nothing to do.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
