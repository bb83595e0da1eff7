/*
 * Appends timestamped lines to a text log in a package-named folder on external storage, through a
 * lazily created shared instance. Building the instance creates the folder, deletes the log if it
 * has grown past 5 MB and then makes sure the file exists. recordEvent writes the same key and
 * value to the log and reports them to the Umeng analytics agent.
 */
package com.dalrerio.android.driver.utils;

import android.content.Context;
import android.os.Environment;

import com.vellavex.utilslibrary.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LogFileWriter {


    /**
     * 日志文件
     */
    File logFile;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static LogFileWriter instance;

    /**
     * 日志文件名
     */
    final String logFileName = "android_driver_log_out.txt";
    final String packageName = "com.dalrerio.android.driver";


    int logLevel = 1;
    String logDirectory;

    private LogFileWriter() {

        // mkdir creates only the last folder level, which assumes the external storage root
        // already exists.
        logDirectory = Environment.getExternalStorageDirectory()
                .toString()
                + "/" + packageName;
        File f = new File(logDirectory);
        if (!f.exists()) {
            f.mkdir();
        }
        logFile = new File(logDirectory, logFileName);

        // Trimming comes before the existence check, so a deleted oversized log is immediately
        // recreated empty.
        trimLogFile();

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static LogFileWriter getInstance() {
        if (instance == null) {
            instance = new LogFileWriter();
        }
        return instance;
    }

    /**
     * Rebuilds the same path the constructor uses, from the same parts.
     */
    public String getLogFilePath() {
        return Environment.getExternalStorageDirectory().toString() + "/" + packageName + "/" + logFileName;
    }

    public void writeLog(String content) {

        try {
            String time = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            // The file is opened in append mode and closed on every call, so each line is written
            // to disk before the method returns.
            FileWriter writer = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(writer);
            // Each entry looks like "<time>:--><content>" on its own line.
            bw.write(time + ":-->" + content);
            bw.newLine();
            bw.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志文件大小不能超过5M
     */
    private void trimLogFile() {
        // Once the log file exceeds 5 MB, the whole file is deleted rather than shortened.
        File file = new File(logDirectory, logFileName);
        if (file.exists()) {
            // Unit 3 means megabytes, so a 5.5 MB log is deleted while one of exactly 5.00 is
            // kept.
            double size = FileSizeUtils.getFileSize(file.getAbsolutePath(), 3);
            LogUtil.YJJOut("日志文件大小：" + size + "MB");
            if (size > 5) {
                file.delete();
            }
        }
    }

    public void recordEvent(Context context, String eventID, String key, String value) {
        // The log line is "key,value"; the analytics event carries the same pair with a value of
        // 1000.
        writeLog(key + "," + value);
        Map<String, String> logCategory = new HashMap<>();
        logCategory.put(key, value);
        MobclickAgent.onEventValue(context, eventID, logCategory, 1000);
    }

}
