package com.dalrerio.android.driver;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's DOWNLOAD_COMPLETE receiver opens the installer only for the download id that
 * the update stored.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    private Intent completed(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void storedDownloadOpensInstallerOthersAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        new SharedPreferencesUtil(app).setLongContent("downlaodID", 7L);

        app.sendBroadcast(completed(8L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(completed(7L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
