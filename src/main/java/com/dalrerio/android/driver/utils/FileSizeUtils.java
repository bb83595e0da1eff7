/*
 * Measures the byte size of a file, or of a directory by summing every file beneath it
 * recursively. It can return that size as a number in a chosen unit or as a readable string.
 * getFileSize picks the file or directory path, then hands the byte total to convertSize.
 */
package com.dalrerio.android.driver.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {
    /**
     * unit is 1 for bytes, 2 for KB, 3 for MB, 4 for GB; any other value, or a failure while
     * measuring, yields 0.0.
     */
    public static double getFileSize(String path, int unit) {
        File fileObject = new File(path);
        long fileSize = 0l;
        try {
            if (fileObject.isDirectory()) {
                fileSize = getDirectoryLength(fileObject);
            } else {
                fileSize = getFileLength(fileObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        double size = convertSize(fileSize, unit);

        return size;
    }

    private static long getFileLength(File fileObject) {
        long fileSize = 0l;
        if (fileObject.exists()) {
            try {
                FileInputStream fis = new FileInputStream(fileObject);
                // The size is taken as the byte count a freshly opened stream reports as
                // available; a missing file or a failure leaves it at 0.
                fileSize = fis.available();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }

        return fileSize;
    }

    private static long getDirectoryLength(File directoryObject) {
        long dirSize = 0l;
        // If the directory cannot be listed, the resulting exception reaches getFileSize, which
        // then reports 0.
        File[] files = directoryObject.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                dirSize += getDirectoryLength(files[i]);
            } else {
                dirSize += getFileLength(files[i]);
            }
        }

        return dirSize;
    }

    /**
     * Uses 1024-based steps and two decimals, so 1536 gives "1.50KB" and 512 gives "512.00B"; zero
     * is special-cased as "0B".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0)
            fileSizeString = "0B";
        else if (size < 1024)
            fileSizeString = df.format((double) size) + "B";
        else if (size < 1048576)
            fileSizeString = df.format((double) size / 1024) + "KB";
        else if (size < 1073741824)
            fileSizeString = df.format((double) size / 1048576) + "MB";
        else
            fileSizeString = df.format((double) size / 1073741824) + "GB";

        return fileSizeString;

    }

    private static double convertSize(long size, int unit) {
        //B,KB,MB,GB
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double result = 0.0;
        // For example, unit 3 with 5,767,168 bytes gives 5.5.
        switch (unit) {
            case 1:
                result = Double.valueOf(df.format((double) size));
                break;
            case 2:
                result = Double.valueOf(df.format((double) size / 1024));
                break;
            case 3:
                result = Double.valueOf(df.format((double) size / 1048576));
                break;
            case 4:
                result = Double.valueOf(df.format((double) size / 1073741824));
                break;
        }
        return result;
    }

}
