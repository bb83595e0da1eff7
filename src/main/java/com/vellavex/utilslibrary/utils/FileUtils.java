package com.vellavex.utilslibrary.utils;

import android.os.Environment;

public class FileUtils {

    /**
     * External storage root, without a trailing slash.
     */
    public static String getSDcardDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
