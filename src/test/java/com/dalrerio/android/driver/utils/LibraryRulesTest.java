/*
 * Pins the rules of the utility library's validators, its MD5 helper and its activity stack, then
 * drives JsonRequest against a JDK HttpServer on a free local port. Each request round resets the
 * static reply and failure slots, fires one request, and polls until the callback fills one of
 * them. The callback reads the static fields when it fires, so it always writes into the current
 * round's arrays.
 */
package com.dalrerio.android.driver.utils;

import android.app.Activity;

import com.dalrerio.android.driver.UserEntity;
import com.sun.net.httpserver.HttpServer;
import com.vellavex.utilslibrary.utils.AppManager;
import com.vellavex.utilslibrary.utils.IdcardUtils;
import com.vellavex.utilslibrary.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import rallevia.volley_library.request.JsonCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    static class First extends Activity {
    }

    static class Second extends Activity {
    }

    @Test
    public void phoneMoneyAndIdCardChecks() {
        // Accepted: 11 digits with 3 as the second digit. Rejected: a second digit of 2, and one
        // digit too few.
        assertTrue(IdcardUtils.isMobileNO("13812345678"));
        assertFalse(IdcardUtils.isMobileNO("12812345678"));
        assertFalse(IdcardUtils.isMobileNO("1381234567"));

        // At most two decimals, no leading zero before an integer part, and no trailing point.
        // "0.25" shows that a lone 0 before the point is allowed.
        assertTrue(IdcardUtils.isMoney("0.25"));
        assertTrue(IdcardUtils.isMoney("12"));
        assertFalse(IdcardUtils.isMoney("12.555"));
        assertFalse(IdcardUtils.isMoney("012"));
        assertFalse(IdcardUtils.isMoney("1."));

        // The final check character X is accepted in either case.
        assertTrue(IdcardUtils.validateIdCard18("11010519491231002X"));
        assertTrue(IdcardUtils.validateIdCard18("11010519491231002x"));
        // Differs from the valid number only in the last character.
        assertFalse("wrong check character", IdcardUtils.validateIdCard18("110105194912310021"));
        // The date is checked on its own, so an impossible day fails even when the check character
        // matches.
        assertFalse("no 31 February, right check character", IdcardUtils.validateIdCard18("110105194902310026"));
        assertFalse(IdcardUtils.validateIdCard18("11010519491231002"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The digest comes back as 32 lower-case hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5("abc"));
    }

    @Test
    public void activityStackFinishesByClassThenAll() {
        Activity first = Robolectric.buildActivity(First.class).create().get();
        Activity second = Robolectric.buildActivity(Second.class).create().get();
        AppManager manager = AppManager.getAppManager();
        manager.addActivity(first);
        manager.addActivity(second);

        // Finishing by class touches only instances of Second. finishAllActivity then finishes
        // whatever is still stacked.
        manager.finishActivity(Second.class);
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        manager.finishAllActivity();
        assertTrue(first.isFinishing());
    }

    /**
     * Static one-slot holders, filled by the callback and read by the test thread.
     */
    private static JSONObject[] reply;
    private static String[] failure;

    private void await() throws InterruptedException {
        // Stops once either slot is set, or after about 5 s. It asserts nothing itself: on
        // timeout, both slots stay null and the next getString fails.
        for (int i = 0; i < 200 && reply[0] == null && failure[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void jsonRequestSendsBodyAndTokenAndReportsFailures() throws Exception {
        UserEntity.getInstance().setToken("t-1");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the Authorization header and the parsed request body back under "token" and
        // "data". A missing header becomes "null" through String.valueOf, which is what the
        // public-form check relies on.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] out;
            try {
                out = new JSONObject().put("resultCode", 0).put("token", String.valueOf(token))
                        .put("data", new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (org.json.JSONException e) {
                // The handler may only throw IOException, so the JSON error is wrapped.
                throw new java.io.IOException(e);
            }
            // The length matches the UTF-8 bytes exactly, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the 500 with no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(String error) {
                failure[0] = error;
            }
        };
        try {
            reply = new JSONObject[1];
            failure = new String[1];
            // The three-argument form attaches the stored token "t-1". Passing false as a fourth
            // argument leaves it off.
            new JsonRequest(base + "/echo", new JSONObject().put("orderId", "42"), callback);
            await();
            assertEquals("t-1", reply[0].getString("token"));
            assertEquals("42", reply[0].getJSONObject("data").getString("orderId"));

            reply = new JSONObject[1];
            failure = new String[1];
            new JsonRequest(base + "/echo", new JSONObject(), callback, false);
            await();
            assertEquals("the public form sends no token", "null", reply[0].getString("token"));

            reply = new JSONObject[1];
            failure = new String[1];
            new JsonRequest(base + "/broken", new JSONObject(), callback);
            await();
            assertNull(reply[0]);
            // A 500 must reach onFailure, not onSuccess.
            assertNotNull(failure[0]);
        } finally {
            // stop(0) closes at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
