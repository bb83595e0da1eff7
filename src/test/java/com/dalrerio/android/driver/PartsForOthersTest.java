/*
 * Each test begins with AppHost.freshProcess, so singletons such as LogFileWriter start empty. The
 * tests reach the provider through a ContentResolver, the updater through DownloadManager and its
 * completion broadcast, and the log through its file on disk.
 */
package com.dalrerio.android.driver;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dalrerio.android.driver.utils.LogFileWriter;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;
import com.vellavex.utilslibrary.utils.UpdataAPK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What nothing in the app calls but others use: the user_info provider, the system-download
 * update path with its receiver, and the log file.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsForOthersTest {

    /**
     * A row's URI is this one plus the row id, as insert returns it.
     */
    private static final Uri USERS = Uri.parse("content://com.dalrerio.android.driver/user_info");

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
    }

    @Test
    public void anotherAppKeepsUserRowsThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("name", "张三");
        row.put("phone", "13900000801");
        // Both rows are inserted with the same phone and different names; the provider keeps both,
        // as the count of 2 below shows.
        Uri first = resolver.insert(USERS, row);
        row.put("name", "李四");
        resolver.insert(USERS, row);

        ContentValues renamed = new ContentValues();
        renamed.put("name", "王五");
        try (Cursor open = resolver.query(USERS, null, null, null, null)) {
            // The update through the first row's URI changes only that row and returns 1, while a
            // cursor opened before it keeps its two rows.
            assertEquals(1, resolver.update(first, renamed, null, null));
            assertEquals("a cursor still open outlives the update", 2, open.getCount());
        }
        // With a projection of just "name", that column is index 0.
        try (Cursor one = resolver.query(first, new String[]{"name"}, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals("王五", one.getString(0));
        }
        // After deleting the first row, only the second row remains.
        assertEquals(1, resolver.delete(first, null, null));
        try (Cursor all = resolver.query(USERS, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
        try {
            // A path the provider does not match is rejected with IllegalArgumentException.
            resolver.query(Uri.parse("content://com.dalrerio.android.driver/orders"), null, null, null, null);
            fail("an unknown URI is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }
    }

    @Test
    public void anUpdateDownloadOpensTheInstallerForItsOwnIdOnly() {
        Application app = RuntimeEnvironment.getApplication();
        new UpdataAPK(app, AppHost.SERVER + "/static/app.apk").update();
        // update() queues a system download and stores its id under this key, spelled as the
        // updater spells it.
        long id = new SharedPreferencesUtil(app).getLongContent("downlaodID");
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals(AppHost.SERVER + "/static/app.apk", shadowOf(request).getUri().toString());

        // The receiver compares the broadcast id with the stored one, so the completion for id + 1
        // must start nothing.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Idling the main looper lets the receiver handle the broadcast before the check.
        AppHost.idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.idle(0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theLogIsAppendedAndTrimmedPastFiveMegabytes() throws Exception {
        File log = new File(LogFileWriter.getInstance().getLogFilePath());
        LogFileWriter.getInstance().writeLog("第一行");
        LogFileWriter.getInstance().writeLog("第二行");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Each entry follows a ":-->" separator and ends in a newline, and entries stay in the
        // order they were written.
        assertTrue(text.contains(":-->第一行\n") && text.indexOf("第一行") < text.indexOf("第二行"));

        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            // Growing the file to 6 MiB, 6291456 bytes, puts it past the 5 MiB limit of 5242880
            // bytes.
            big.setLength(6L * 1024 * 1024);
        }
        java.lang.reflect.Field instance = LogFileWriter.class.getDeclaredField("instance");
        // Clearing the singleton makes the next getInstance build a new writer, as a new process
        // would, before it writes to the oversized file.
        instance.set(null, null);
        Locale locale = Locale.getDefault();
        // The write runs under a German default locale, and the finally restores the old locale so
        // later tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            LogFileWriter.getInstance().writeLog("新的一行");
        } finally {
            Locale.setDefault(locale);
        }
        // After the trim the file is under 1 KiB, so the 6 MiB of old content is gone and the new
        // entry remains.
        assertTrue(log.length() < 1024);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("新的一行"));
    }
}
