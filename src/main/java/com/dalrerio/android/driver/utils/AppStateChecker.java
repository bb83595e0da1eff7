/*
 * Reports whether the process named after this app's package is at foreground importance, read
 * from ActivityManager's list of running processes.
 */
package com.dalrerio.android.driver.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStateChecker {

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null list, or no process with the package's name, gives false; the first process with
        // that name decides, and any other importance, such as visible, also gives false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
