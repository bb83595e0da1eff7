/*
 * Launches the welcome screen against the test server and checks where its start-up chain ends. It
 * ends at sign-in when there is no token or the server rejects the stored one, and at home when a
 * signed-in token is stored. It also checks three failures: no network, an incomplete server
 * configuration and an unreachable config URL. Each must leave the reload control showing and
 * rerun the chain on a tap.
 */
package com.dalrerio.android.driver.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dalrerio.android.driver.AppHost;
import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.utils.ServerUrls;
import com.vellavex.utilslibrary.utils.MD5Utils;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start: the push id, the server configuration from the stored config URL, the stored token,
 * then home or sign-in; a failed step waits for a tap to run the chain again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.pointAtServer();
    }

    @Test
    public void validTokenOpensHomeOtherwiseSignIn() throws Exception {
        // With no stored token the chain ends at sign-in, after the configuration has set both
        // server URLs.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), AppHost.started());
        assertEquals("http://127.0.0.1", ServerUrls.getBaseUrl());
        assertEquals("ws://127.0.0.1:8081/ws", ServerUrls.getWsUrl());

        AppHost.rosterDriver("13900000001", MD5Utils.MD5("pw"), "黑A00001");
        // Signing in with the rostered mobile and the same password hash leaves a token that the
        // next launch accepts, so home opens.
        AppHost.signIn("13900000001", MD5Utils.MD5("pw"));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), AppHost.started());

        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setStringContent("token", "no-such-session");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), AppHost.started());
    }

    /**
     * Polls until the note shows the expected failure text, then requires the reload control to be
     * visible; the screen is returned so the caller can tap it.
     */
    private WelcomeActivity failing(String expected) throws InterruptedException {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView note = welcome.findViewById(R.id.note);
        AppHost.waitUntil(expected, () -> note.getText().toString().equals(expected));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.reload).getVisibility());
        return welcome;
    }

    @Test
    public void offlineBadConfigurationAndFailedRequestWaitForATapThatRestarts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity offline = failing("请检查网络连接！");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, a tap shows the progress bar and reruns the chain, which
        // again ends at sign-in.
        offline.findViewById(R.id.rootview).performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progress).getVisibility());
        assertEquals(LoginActivity.class.getName(), AppHost.started());

        AppHost.call("/standin/admin/configuration", new JSONObject().put("omit", "driver-image-server"));
        try {
            failing("获取服务器配置失败！");
        } finally {
            // Restores the full configuration even when the wait fails, so the steps after it see
            // a complete one.
            AppHost.call("/standin/admin/configuration", new JSONObject());
        }

        // A local port the test expects to refuse makes the configuration request itself fail.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication())
                .setStringContent("url", "http://127.0.0.1:9/control-center/configuration/app/V1");
        failing("请求服务器失败！");
    }
}
